/*
 * Sends and receives length-framed packets over one blocking TCP socket. Each frame starts with a
 * 4-byte little-endian int that ProtocolValue builds from the total length (body plus these 4
 * bytes) and a one-byte protocol type carried in the Pack or Unpack attachment. sendPacket
 * connects on demand, discards stale input and writes the frame; receivePacket reads the header,
 * then the body. Both run under the instance lock, and any failure closes the socket and surfaces
 * as NetworkException, so the next send reconnects.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.exception.UnpackException;
import com.yy.ent.commons.protopack.util.ProtocolValue;
import com.yy.ent.commons.yypclient.exception.WriteTimeoutException;
import com.yy.ent.commons.yypclient.spi.event.SocketContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BlockingClient<S extends Packet, R extends Packet>
		implements Client<S, R> {
	private final static Logger logger = LoggerFactory.getLogger(BlockingClient.class);

	protected Socket socket;
	protected SocketContext socketContext;
	protected String ip;
	protected int port;

	protected OutputStream outputStream;
	protected InputStream inputStream;

	protected int cTimeout;
	protected int soTimeout;
	protected int writeTimeout;

	/**
	 * Used in milliseconds for any connect, read or write timeout given as zero or less.
	 */
	private final static int DEFAULT_TIMEOUT = 5000;
	
	/**
	 * When true, AbstractBlockingClient.sendAndWait closes the socket after each exchange.
	 */
	protected boolean isTransient = false;
	
	protected Map<String, Object> attachments;

	public BlockingClient(String ip, int port) {
		this(ip, port, false);
	}

	public BlockingClient(String ip, int port, boolean isTransient) {
		this(ip, port, 0, 0, isTransient);
	}

	public BlockingClient(String ip, int port, int cTimeout, int soTimeout) {
		this(ip, port, cTimeout, soTimeout, false);
	}

	public BlockingClient(String ip, int port, int cTimeout, int soTimeout,
			boolean isTransient) {
		this(ip, port, cTimeout, soTimeout, 0, isTransient);
	}
	
	/**
	 * All other constructors end here, and none opens the socket; reconnect does that later, and
	 * sendPacket calls it when not connected. Example: cTimeout 0 becomes 5000.
	 */
	public BlockingClient(String ip, int port, int cTimeout, int soTimeout,
			int writeTimeout, boolean isTransient) {
		this.ip = ip;
		this.port = port;

		if (cTimeout > 0) {
			this.cTimeout = cTimeout;
		} else {
			this.cTimeout = DEFAULT_TIMEOUT;
		}
		if (soTimeout > 0) {
			this.soTimeout = soTimeout;
		} else {
			this.soTimeout = DEFAULT_TIMEOUT;
		}
		if (writeTimeout > 0) {
			this.writeTimeout = writeTimeout;
		} else {
			this.writeTimeout = DEFAULT_TIMEOUT;
		}
		this.isTransient = isTransient;

		this.socketContext = new SocketContext();
		this.socketContext.setRemoteIp(ip);
		this.socketContext.setRemotePort(port);
	}

	public String getLocalIp() {
		if (socket != null) {
			return socket.getLocalAddress().getHostAddress();
		}
		return null;
	}

	public int getLocalPort() {
		if (socket != null) {
			return socket.getLocalPort();
		}
		return 0;
	}

	public Map<String, Object> getAttachments() {
		return attachments;
	}

	public void setAttachments(Map<String, Object> attachments) {
		this.attachments = attachments;
		socketContext.setAttachments(attachments);
	}

	@Override
	public void reconnect() throws Exception {
		if (socket != null) {
			try {
				close();
			} catch (IOException e) {
				logger.error("Close socket error,", e);
			}
		}
		// A fresh Socket is needed because a closed java.net.Socket cannot be connected again.
		socket = new Socket();

		SocketAddress socketAddress = null;

		// A null ip resolves to the loopback address through InetAddress.getByName(null).
		if (ip == null) {
			socketAddress = new InetSocketAddress(
					InetAddress.getByName(null), port);
		} else {
			socketAddress = new InetSocketAddress(ip, port);
		}

		socket.connect(socketAddress, cTimeout);
		outputStream = socket.getOutputStream();
		inputStream = socket.getInputStream();
		// Once this is set, a blocking read fails with SocketTimeoutException after soTimeout
		// milliseconds.
		socket.setSoTimeout(soTimeout);
		logger.info("socket connected,info="+toString());
	}

	@Override
	public boolean isConnected() {
		if (socket == null) {
			return false;
		}
		return socket.isConnected() && !socket.isClosed();
	}

	@Override
	public void close() throws IOException {
		if (socket != null && !socket.isClosed()) {
			// Half-closes the output first, so the peer sees end of stream before the socket is
			// closed.
			if (socket.isConnected() && !socket.isOutputShutdown()) {
				socket.shutdownOutput();
			}
			socket.close();
			logger.warn("after socket close,info="+toString());
		}
	}

	@Override
	public void setTimeout(int soTimeout) throws Exception {
		// Ignores non-positive values and unchanged ones. The value is stored even when no socket
		// exists, so the next reconnect applies it.
		if (soTimeout <= 0 || soTimeout == this.soTimeout) {
			return;
		}
		this.soTimeout = soTimeout;
		try {
			if (socket != null && isConnected()) {
				socket.setSoTimeout(soTimeout);
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}
	
    /**
     * send a packet to the server
     * 
     * @param pack
     *            data to send
     * @throws Exception
     */
	protected void sendPacket(Pack pack) throws Exception {
		long startWritetime = 0L;
		boolean startWrite = false;
		try {
            if (!isConnected())
            {
            	reconnect();
            }

			// The lock keeps a send from interleaving with another thread's send or receive on the
			// same streams.
			synchronized (this) {			    
				// Skips unread bytes, such as a late reply to an earlier timed-out request, so
				// they are not taken as the answer to this one.
				clearInputBuffer();
				
				ByteBuffer data = pack
						.getBuffer();
				ByteBuffer out = ByteBuffer.allocate(data.limit()
						- data.position() + 4);
				out.order(ByteOrder.LITTLE_ENDIAN);
				// The length counts the 4-byte header too: a 10-byte body gives len 14.
				int len = data.limit() - data.position() + 4;
				byte protoType = 0;
				if (pack.getAttachment() != null) {
					// The attachment is parsed as a byte from its text, so 1 becomes protocol type
					// 1. A non-numeric value throws and ends in NetworkException.
					protoType = Byte.parseByte(pack.getAttachment().toString());
				}
				int nFirstValue = ProtocolValue.combine(len, protoType);
				out.putInt(nFirstValue);
				out.put(data);
					out.flip();
					startWritetime = System.currentTimeMillis();
					startWrite = true;
					outputStream.write(out.array(), out.position(), out.limit());
			}
		} catch (Exception ex) {
			// Cleared so the finally block does not replace the NetworkException with a
			// WriteTimeoutException.
			startWrite = false;
			String errmsg = getMsgAndClose();
			throw new NetworkException(ex.getMessage() + "," + errmsg, ex);
		} finally {
			if (startWrite) {
				long endWritetime = System.currentTimeMillis();
				long writeTime = endWritetime - startWritetime;
				// The duration is measured after write returns, so this reports a slow write
				// rather than cutting it short.
				if (writeTime > writeTimeout) {
					throw new WriteTimeoutException("Write timeout", writeTime);
				}
			}
		}
	}

    /**
     * receive a packet from the server
     * 
     * @return data received from the server
     * @throws Exception
     */
	protected Unpack receivePacket() throws Exception {
		try {
			synchronized (this) {
				byte[] lengthBytes = new byte[4];
			    // read may return fewer bytes than asked for, so the loop keeps reading until all
			    // 4 header bytes have arrived.
			    for (int ret, got = 0; got < 4; got += ret) {
			        ret = inputStream.read(lengthBytes, got, 4 - got);
			        if (ret == -1) {
			            throw new IOException("Connection closed by peer.");
			        }
			    }
				Unpack lengthUnpack = new Unpack(lengthBytes);
				int firstIntValue = lengthUnpack.popInt();
				// Element 0 is used as the protocol type and element 1 as the total frame size,
				// header included.
				int[] protoValue = ProtocolValue.parse(firstIntValue);
				int packetSize = protoValue[1];
				int maxlen = 67108864;
				// Rejects sizes outside 0 to 67108864 bytes before the body buffer is allocated.
				if (packetSize < 0 || packetSize > maxlen) {
				    throw new UnpackException("Invalid packet, size = "
				            + packetSize + " (from port : " 
				            + socket.getLocalPort() + " to port : "
				            + socket.getPort() + ")");
				}
				// The 4 header bytes are already consumed, so only packetSize - 4 bytes of body
				// remain.
				byte[] packetBytes = new byte[packetSize - 4];
				int size = 0;
				while (size < packetSize - 4) {
					size += inputStream.read(packetBytes, size, packetSize - 4
							- size);
				}
				Unpack packetUnpack = new Unpack(packetBytes);
				// Set protoType to packetUnpack
				byte protoType = (byte) protoValue[0];
				// Returns the protocol type to the caller in the same attachment slot that
				// sendPacket reads.
				packetUnpack.setAttachment(protoType);
				return packetUnpack;
			}
		} catch (Exception ex) {
			// After the close, isConnected is false, so the next sendPacket reconnects instead of
			// reading the rest of a broken frame.
			String errmsg = getMsgAndClose();
			throw new NetworkException(ex.getMessage() + "," + errmsg, ex);
		} 
	}
	
	private void clearInputBuffer() throws IOException {
	    int available = inputStream.available();
		if (available > 0) {
			long skip = inputStream.skip(available);
            logger.warn("connection has dirty data, socket:" + socket
					+ ",bytes:" + available + ",skip：" + skip);
		}
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		if (isConnected()) {
			return socket.toString();
		}
		return "client[ip: " + ip + ", port: " + port + "]";
	}

	public boolean isTransient() {
		return isTransient;
	}

	/**
	 * Socket details are captured before close, because afterwards isConnected is false and only
	 * ip and port could be reported.
	 */
	private String getMsgAndClose() {
		String msg = "";
		if (isConnected()) {
			msg = "original socket: socket info="+socket.toString();
		} else {
			msg = "ip: " + ip + ", port: " + port;
		}
		try {
			close();
		} catch (Exception e) {
			logger.error("reconnect error", e);
		}
		return msg;
	}

}

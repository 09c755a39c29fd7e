// Stand-in for the remote YY service, for the tests and the example: not the real service.
package standin;

import com.yy.ent.commons.protopack.util.ProtocolValue;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 and answers each frame with a frame of the same protoType that carries the request's header
 * and contents back. One thread per connection; replies to requests that came in together leave together.
 */
public class YYStandInServer implements Closeable {
	private final ServerSocket serverSocket;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

	/** @param port the port to listen on, 0 for a free one (see {@link #getPort()}) */
	public YYStandInServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, "yy-standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				Thread connection = new Thread(() -> serve(socket), "yy-standin-" + socket.getPort());
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream(), 1 << 16);
			byte[] first = new byte[4];
			while (true) {
				in.readFully(first);
				int len = ProtocolValue.parse(ByteBuffer.wrap(first).order(ByteOrder.LITTLE_ENDIAN).getInt())[1];
				byte[] frame = new byte[len];
				System.arraycopy(first, 0, frame, 0, 4);
				in.readFully(frame, 4, len - 4);
				out.write(frame);
				if (in.available() == 0) {
					out.flush();
				}
			}
		} catch (IOException e) {
			// the peer closed the connection, or the server was stopped
		} finally {
			sockets.remove(socket);
		}
	}

	/** Stops listening and closes every open connection. */
	@Override
	public void close() throws IOException {
		serverSocket.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}
}

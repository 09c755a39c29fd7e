/*
 * Runs one NIO selector thread per client that connects to ip:port without blocking, writes queued
 * outgoing buffers whenever the socket is writable, and splits the incoming byte stream into
 * length-prefixed packets. reconnect() sets flags and calls startupWorker(), and run() then calls
 * connect() on the worker thread. doSelect() dispatches read, write and connect readiness.
 * Incoming bytes go through readBytes() and processReadBuf() to the subclass's processPacket(),
 * and each result is handed to listeners as a copy on a shared static thread pool. Volatile flags
 * carry state between caller threads and the worker, and stateLock orders thread start, dispose
 * and the final cleanup in run().
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.util.ProtocolValue;
import com.yy.ent.commons.yypclient.exception.IncompleteWriteException;
import com.yy.ent.commons.yypclient.spi.NonBlockingListener;
import com.yy.ent.commons.yypclient.spi.event.ChannelContext;
import com.yy.ent.commons.yypclient.thread.TaskItem;
import com.yy.ent.commons.yypclient.util.NonThrowIteratorUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <S>
 *            pack
 * @param <R>
 *            unpack
 */
public abstract class NonBlockingClient<S extends Packet, R extends Packet> implements Runnable, Client<S, R> {

    private static Logger logger = LoggerFactory.getLogger(NonBlockingClient.class);

    protected String ip;

    protected int port;

    /**
     * Set to null by close() before the channel is closed; onClose() compares a key's channel
     * against this field to ignore keys of a connection that is already gone.
     */
    protected SocketChannel clientChannel;

    /**
     * Passed to every NonBlockingListener callback; carries the remote ip and port and shares
     * bufQueue with listeners.
     */
    protected ChannelContext channelContext;

    /**
     * Opened once by init() and reused across reconnects; only run()'s dispose cleanup closes it
     * and sets it to null.
     */
    protected Selector selector;

    /**
     * Read buffer kept in write mode between calls (processReadBuf flips it and compacts it
     * again); init() replaces it, dropping any partly read packet.
     */
    protected SocketBuffer sb;

    /**
     * @deprecated please use {@link #listeners} to replace it.
     */
    @Deprecated
    protected Set<ReceiveListener<R>> receiveListeners = new LinkedHashSet<ReceiveListener<R>>();

    /**
     * Stays null until addListener or setListeners is called; every notification path checks for
     * null or empty before submitting work.
     */
    protected List<NonBlockingListener<R>> listeners;

    /**
     * -1 means the 4-byte header of the next packet is still unread; otherwise it holds the total
     * packet size from that header, header included, and survives across reads so a split body can
     * be completed later.
     */
    private int curPacketSize = -1;

    /**
     * Set under stateLock by dispose(); run() closes resources only when it is set, then clears
     * it.
     */
    private volatile boolean disposing;

    /**
     * Guards startupWorker() so at most one worker thread runs; run() resets it after cleanup.
     */
    private volatile boolean threadStarted;

    /**
     * Loop condition of run(); set when init() opens a selector and cleared by dispose().
     */
    private volatile boolean selectable;

    /**
     * Connection-attempt flag, not the channel state that isConnected() reports; reconnect() sets
     * it early so repeated calls return at once, and close() or a failed connect() clears it.
     */
    private volatile boolean isConnected;

    /**
     * Makes run() use selectNow() and then call connect() on the worker thread, where the selector
     * is used.
     */
    private volatile boolean needToConnect;

    /**
     * Outgoing buffers in send order; onWrite() always writes the head first.
     */
    private ByteBufQueue bufQueue;

    /**
     * Key returned when connect() registers the channel; the OP_CONNECT branch of doSelect() adds
     * OP_READ to it.
     */
    private SelectionKey selectionKey;

    /**
     * Static, so shared by every client instance: four threads and an unbounded queue. Listener
     * callbacks run off the worker thread, and tasks for consecutive events may run at the same
     * time, in any order.
     */
    private static ExecutorService listenerExecutor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    /**
     * Serialises startupWorker(), dispose() and the cleanup at the end of run().
     */
    private final Object stateLock = new Object();

    /**
     * Prepares the queue and context, then opens the selector through init(); no thread starts and
     * no connection is made until reconnect() or startupWorker() runs. An exception from
     * Selector.open() fails construction.
     */
    public NonBlockingClient(String ip, int port) throws Exception {
        this.ip = ip;
        this.port = port;
        bufQueue = new ByteBufQueue();
        channelContext = new ChannelContext();
        channelContext.setRemoteIp(ip);
        channelContext.setRemotePort(port);
        channelContext.setBufQueue(bufQueue);

        init();
    }

    /**
     * Opens a selector only when none exists, so the worker can be restarted after a dispose has
     * set it to null. sb is replaced on every call.
     */
    public void init() throws Exception {
        if(selector == null) {
            selector = Selector.open();
            selectable = true;
        }
        sb = new SocketBuffer();
    }

    /**
     * Starts the worker only if none is running, and logs and forwards any init or start failure
     * to exceptionCaught() instead of throwing it. If a thread is still running and disposing is
     * set, only a warning is logged. A new worker can start only after run()'s cleanup has cleared
     * threadStarted.
     */
    public void startupWorker() throws Exception {
        synchronized (stateLock) {
            if (!threadStarted) {
                try {
                    init();
                    // The flag is set after start(), but stateLock is still held, so a concurrent
                    // startupWorker() cannot start a second thread.
                    new Thread(this).start();
                    // 已开启的标志
                    threadStarted = true;
                    logger.info("init and start a new nio thread success, ip:" + ip + ", port:" + port);
                } catch (Exception e) {
                    logger.error("init and start a new nio thread error, ip:" + ip + ", port:" + port, e);
                    exceptionCaught(e);
                }
            } else if (disposing) {
                logger.warn("Nio Thread is disposing, can not start a new nio thread, ip:{}, port:{}", ip, port);
            }
        }
    }

    @Override
    public void reconnect() throws Exception {
        if (isConnected) {
            return;
        }
        isConnected = true;
        needToConnect = true;
        startupWorker();
    }

    /**
     * Runs on the worker thread. A closed or missing channel is replaced with a new one.
     * Registering with no interest first gives a key before connecting; a pending connect waits
     * for OP_CONNECT in doSelect(), and an immediate one switches to reading and, if data is
     * queued, to writing.
     */
    private void connect() throws Exception {
        if (clientChannel == null || !clientChannel.isOpen()) {
            clientChannel = SocketChannel.open();
        }
        clientChannel.configureBlocking(false);
        selectionKey = clientChannel.register(selector, 0);
        // 连接
        InetSocketAddress addr = new InetSocketAddress(ip, port);
        logger.info("trying to connect, ip:{}, port:{}", ip, port);
        boolean isCon = clientChannel.connect(addr);
        // 未连接成功时关注connect事件，连接成功时关注read事件
        if (!isCon) {
            logger.info("not connect now, connected by io thread finish, ip:{}, port:{}", ip, port);
            selectionKey.interestOps(SelectionKey.OP_CONNECT);
        }
        else {
            // Registering a channel that is already registered with the same selector updates the
            // existing key's interest set, here to OP_READ only.
            clientChannel.register(selector, SelectionKey.OP_READ);
            if (bufQueue.size() > 0) {  // 如果有待发送的数据的话 关注写事件
                addSelectorKey(SelectionKey.OP_WRITE);
            }
            isConnected = true;
        }
    }

    /**
     * Returns -1 when there is no channel, for example after close().
     */
    public int getLocalPort() throws Exception {
        if (clientChannel != null) {

            return clientChannel.socket().getLocalPort();
        }
        return -1;
    }

    @Override
    public boolean isConnected() {
        if (clientChannel == null) {
            return false;
        }
        return clientChannel.isConnected();
    }

    /**
     * close the current socket channel
     */
    @Override
    public void close() throws IOException {
        isConnected = false;
        if (clientChannel != null) {
            logger.info("close clientChannel, isConnected status: " + clientChannel.isConnected() + ", remote ip: "
                    + ip + ", port: " + port);
            SocketChannel channel = clientChannel;
            clientChannel = null; // 先置空，nio线程据此认出已关闭的旧连接
            channel.close();
        }
    }

    /**
     * set read timeout
     * 
     * @param millisecond
     * @throws Exception
     */
    @Override
    public void setTimeout(int millisecond) throws Exception {
        if (clientChannel != null) {
            clientChannel.socket().setSoTimeout(millisecond);
        }
    }

    /**
     * May be called from any thread and before a connection exists: the buffer is always queued,
     * but OP_WRITE is added only on a connected channel. Otherwise the connect path in connect()
     * or doSelect() flushes the queue.
     */
    protected void sendBytes(ByteBuffer buf, Object attachment) {
        bufQueue.add(buf, attachment); // 这就是放到ByteBufQueue里面的啊
        addSelectorKey(SelectionKey.OP_WRITE);
        wakeup(); // 唤醒阻塞中的select，使新关注的写事件立即生效
    }

    /**
     * Does nothing when there is no connected channel or no key for this selector.
     */
    private void addSelectorKey(int addSet) {
        if (clientChannel == null || !clientChannel.isConnected()) {
            return;
        }
        SelectionKey key = clientChannel.keyFor(selector);
        if (key == null) {
            logger.error("the SelectionKey is null");
            return;
        }
        selectAdd(key, addSet);
    }

    protected void sendPacket(Pack pack) {
        ByteBuffer data = pack.getBuffer();// 真正传送的其实是ByteBuffer，只不过这个转换的过程放到了pack中
        sendBytes(data, pack.getAttachment());
    }

    /**
     * Skips cancelled keys, because setting interestOps on an invalid key throws
     * CancelledKeyException.
     */
    private void selectAdd(SelectionKey key, int addSet) {
        if (!key.isValid()) {
            return;
        }
        int oldOps = key.interestOps();
        // For example, OP_READ (1) combined with OP_WRITE (4) gives 5.
        oldOps |= addSet;
        key.interestOps(oldOps);
    }

    /**
     * Clears only the given bits: with interest OP_READ|OP_WRITE (5), removing OP_WRITE (4) leaves
     * 1.
     */
    private void selectRemove(SelectionKey key, int removeSet) {
        int oldOps = key.interestOps();
        oldOps &= ~removeSet;
        key.interestOps(oldOps);
    }

    /**
     * receive receive byte[]
     * 
     * @return byte[]
     * @throws IOException ClosedChannelException, IllegalBlockingModeException,
     *             InterruptedIOException
     */
    protected byte[] receiveBytes() throws IOException {
        if (clientChannel == null) {
            return null;
        }
        return readBytes(clientChannel.keyFor(selector));
    }

    protected ByteBuffer receiveByteBuffer() throws IOException {
        return ByteBuffer.wrap(receiveBytes());
    }

    protected Unpack receivePacket() throws IOException {
        return new Unpack(receiveBytes());// 按照协议format转换
    }

    /**
     * Reads into sb until end of stream or until nothing more is available, and after every read
     * takes out as many whole packets as the buffer holds. At end of stream it closes the
     * connection through onClose(), but only while the channel is still open.
     */
    private byte[] readBytes(SelectionKey key) throws IOException {
        SocketChannel channel = (SocketChannel) key.channel();
        // while只对于读事件发生有效，写的话，没需要循环的操作
        for (;;) {
            int count = channel.read(sb.getReadBuffer());
            if (count == -1) {
                if (channel.isOpen()) {
                    onClose(key);
                }
                return null;
            }
            // A read of 0 bytes with room left means the socket is drained for now, so the buffer
            // shrinks and the loop stops. A read of 0 into a full buffer still reaches packet
            // processing, which can grow the buffer for a large body before the next read.
            if (count == 0 && sb.getReadBuffer().hasRemaining()) {
                sb.decCapacity();
                break;
            }
            // 就算是count = 0的时候，只要ByteBuffer中还有数据就进行处理
            while (!processReadBuf()) {}
        }
        return null; // 就一直不断的return null
    }

    @Override
    public void run() {
        logger.info("nio thread begin to run ,ip:{},port:{}", ip, port);

        while (selectable) {
            if (needToConnect) {
                try {
                    selector.selectNow(); // non-blocking
                } catch (IOException e) {
                    logger.error("selectNow", e);
                    exceptionCaught(e);
                }
            } else {
                this.doSelect(); // blocking if no channel is selected
            }

            if (needToConnect) {
                // Cleared before the attempt, so a failed connect is not retried; another
                // reconnect() is needed.
                needToConnect = false;

                try {
                    connect();
                } catch (Exception e) {
                    isConnected = false; // 连接失败，允许再次reconnect
                    logger.error("connect", e);
                    exceptionCaught(e);
                }
            }
        }

        // Cleanup runs only when dispose() requested it. It closes the channel, frees the buffer,
        // closes the selector and sets it to null, and resets the flags so a later startupWorker()
        // can start a fresh thread whose init() opens a new selector.
        synchronized (stateLock) {
            try {
                if (disposing) {
                    close();

                    if (sb != null) {
                        sb.clear();
                        sb = null;
                    }

                    if (selector != null) {
                        selector.close();
                        selector = null;
                    }
                }
            } catch (Exception e) {
                logger.error("dispose error", e);
                exceptionCaught(e);
            } finally {
                disposing = false;
                threadStarted = false;
                logger.info("Dispose completed,ip:{},port:{}", ip, port);
            }
        }

    }

    /**
     * Waits up to 1000 ms and returns on timeout. For each ready key it handles read, then write,
     * then connect.
     */
    private void doSelect() {
        try {
            // Selects a set of keys whose corresponding channels are ready for
            // I/O operations
            if (selector.select(1000) == 0) {
                return;
            }
            
            Iterator<SelectionKey> it = selector.selectedKeys().iterator();
            while (it.hasNext()) {
                SelectionKey key = it.next();
                // Removing the key from the selected set stops it from being handled again after
                // the next select.
                it.remove();

                // Returns at once, so any other keys selected in this round stay in the selected
                // set until a later round.
                if (!key.isValid()) { // 检测key是否有效，无效就关闭socket连接 和 selector
                    onClose(key);
                    return;
                }
                // event-type-id
                int readyOps = key.readyOps();
                try {
                    if ((readyOps & SelectionKey.OP_READ) != 0) {
                        onRead(key);
                        // A read that hit end of stream has already closed the connection through
                        // onClose(), so the write and connect steps are skipped.
                        if (!isConnected()) {
                            return;
                        }
                    }
                    if ((readyOps & SelectionKey.OP_WRITE) != 0) {
                        onWrite(key);
                    }
                    if ((readyOps & SelectionKey.OP_CONNECT) != 0) {
                        logger.info("isConnectable");
                        // Completes a pending connect: it drops OP_CONNECT interest, finishes the
                        // handshake, makes sure OP_READ is set, and tells listeners
                        // asynchronously. A finishConnect() failure throws IOException, which the
                        // catch below turns into onClose().
                        isConnected = true;
                        int ops = key.interestOps();
                        ops &= ~SelectionKey.OP_CONNECT;
                        key.interestOps(ops);
                        if (clientChannel.isConnectionPending()) {
                            clientChannel.finishConnect();
                            logger.info("has finishConnect........");
                        }
                        // The key may have been cancelled while the connect completed; it cannot
                        // be changed then.
                        if (!selectionKey.isValid()) {
                            return;
                        }
                        int interestOps = selectionKey.interestOps();
                        if ((interestOps & SelectionKey.OP_READ) == 0) {
                            selectionKey.interestOps(interestOps | SelectionKey.OP_READ);
                        }
                        if (listeners != null && listeners.size() > 0) {
                            try {
                                TaskItem<List<NonBlockingListener<R>>, Object> taskItem = new TaskItem<List<NonBlockingListener<R>>, Object>(
                                        listeners) {
                                    public Object execute(List<NonBlockingListener<R>> listeners) {
                                        NonThrowIteratorUtil.nonThrowListIterate(listeners,
                                                new NonThrowIteratorUtil.NonThrowInvoker<NonBlockingListener<R>>() {
                                                    public void invoke(NonBlockingListener<R> listener) {
                                                        listener.onConnected(channelContext);
                                                    }
                                                });

                                        return null;
                                    }
                                };
                                listenerExecutor.execute(taskItem);
                            } catch (Exception e) {
                                logger.error("execute listeners onConnected error", e);
                            }
                        }

                        // Data queued by sendBytes() before the connection existed never set
                        // OP_WRITE, so it is flushed here directly.
                        if (bufQueue.size() > 0) {
                            onWrite(key);
                        }
                    }
                } catch (IOException ex) {
                    logger.error("process SelectionKey error. ip: {}, port: {}, msg: {}",
                            new Object[] { ip, port, ex.getMessage(), ex });
                    exceptionCaught(ex);
                    onClose(key);
                } catch (Exception ex) {
                    logger.error("process SelectionKey error. ip: {}, port: {}, msg: {}",
                            new Object[] { ip, port, ex.getMessage(), ex });
                    exceptionCaught(ex);
                }
            }
        } catch (Exception ex) {
            logger.error("NioSocket exit. ip: {}, port: {}, msg: {}", new Object[] { ip, port, ex.getMessage(), ex });
            exceptionCaught(ex);
        }
    }

    /**
     * Called only from onClose(). Repeat calls return early while disposing is set. It wakes the
     * selector, then clears selectable so run() leaves its loop and performs the cleanup.
     */
    private final void dispose() {
        synchronized (stateLock) {
            if (disposing) {
                return;
            }
            disposing = true;
            try {
                // 唤醒selector，使阻塞的select立即返回
                dispose0();
            } catch (Exception e) {
                logger.error("dispose error", e);
            }
            // 结束run中的循环
            selectable = false;
        }
    }

    protected final void dispose0() throws Exception {
        wakeup();
    }

    /**
     * Checks for null because run()'s cleanup sets the selector to null after a dispose.
     */
    protected void wakeup() {
        if (this.selector != null) {
            this.selector.wakeup();
        }
    }

    /**
     * Assumes the head buffer's position marks the end of its data: it flips before each write and
     * compacts after a partial one. Example: 100 bytes at position 100 are flipped to 0..100; if
     * 60 are written, compact moves the last 40 to the front, OP_WRITE stays set, and the next
     * call flips and sends those 40.
     */
    private void onWrite(SelectionKey key) throws IOException {
        ByteBuffer buf = bufQueue.getCurBuf();
        if (buf == null) {
            return;
        }

        SocketChannel channel = (SocketChannel) key.channel();
        
        while (true) { // 能进到这里说明是有需要处理的事件
            // 把buffer的limit置position
            buf.flip();
            int remaining = buf.remaining();
            int writesize = channel.write(buf); // 返回的是写了多少内容，通过remaining和writesize就能检测到有没有写完
            // A short write is reported to listeners as IncompleteWriteException, even though the
            // rest is sent on the next writable event.
            if (writesize < remaining) {
                logger.debug("data send to tcp buffer cause exception, writeSize is: " + writesize
                        + ", remainingSize is: " + remaining);
                exceptionCaught(new IncompleteWriteException("socketchannel incomplete write exception", writesize,
                        remaining));
            }

            // 没有写完  就只是调整一下position，等可写时再续写
            if (buf.hasRemaining()) {
                buf.compact();
                selectAdd(key, SelectionKey.OP_WRITE);
                break;
            } 
            // 写完啦
            else {
                // OP_WRITE is removed before the next buffer is tried; if that buffer is also only
                // partly written, selectAdd() sets it again.
                selectRemove(key, SelectionKey.OP_WRITE);
                bufQueue.removeCur();
                buf = bufQueue.getCurBuf();
                if (buf == null) {
                    break;
                }
            }
        }
    }

    /**
     * All parsing and packet delivery happen inside readBytes(); this method adds nothing else.
     */
    public void onRead(SelectionKey key) throws Exception {
        readBytes(key);
        // don't process parse buf here
    }

    /**
     * Ignores keys of a channel that close() has already replaced or cleared. Otherwise it closes
     * the socket, calls dispose() to end the worker thread, and notifies onClosed listeners
     * asynchronously.
     */
    private void onClose(SelectionKey key) throws IOException {
        if (key.channel() != clientChannel) { // 已被close()关闭的旧连接，nio线程留给reconnect()用
            return;
        }
        logger.info("connection onClose,ip:{},port:{}", ip, port);
        key.cancel();
        key.channel().close();
        this.close();
        this.dispose();

        if (listeners != null && listeners.size() > 0) {
            try {
                TaskItem<List<NonBlockingListener<R>>, Object> taskItem = new TaskItem<List<NonBlockingListener<R>>, Object>(
                        listeners) {
                    public Object execute(List<NonBlockingListener<R>> listeners) {
                        NonThrowIteratorUtil.nonThrowListIterate(listeners, new NonThrowIteratorUtil.NonThrowInvoker<NonBlockingListener<R>>() {
                            public void invoke(NonBlockingListener<R> listener) {
                                listener.onClosed(channelContext);
                            }
                        });

                        return null;
                    }
                };
                listenerExecutor.execute(taskItem);
            } catch (Exception e) {
                logger.error("execute listener onClosed error", e);
            }
        }
    }

    /**
     * parse bytebuffer to byte[]
     * 
     * @return
     * @throws IOException
     */
    private boolean processReadBuf() throws IOException {
        try {
            sb.getReadBuffer().flip();
            // read packet size
            if (curPacketSize == -1) {
                // 表示缓冲区数据未达到数据头的大小 要等到数据头完全接受到缓冲区才处理
                if (sb.getReadBuffer().remaining() < 4) {
                    logger.debug("processReadBuf length not enough, need 4 buffer:" + sb.getReadBuffer());
                    return true;
                }
                int firstIntValue = sb.getReadBuffer().getInt();
                int[] protoValue = ProtocolValue.parse(firstIntValue);
                // Element 1 of the parsed header is the total packet length including the 4 header
                // bytes, which is why the body length is curPacketSize - 4 everywhere below.
                curPacketSize = protoValue[1];
                // 扩大缓冲区大小
                sb.incCapacity(curPacketSize - 4);
            }
            // 缓冲区未达到包的大小
            if (sb.getReadBuffer().remaining() < curPacketSize - 4) {
                logger.debug("processReadBuf packet size not enough, need " + curPacketSize + " now:"
                        + sb.getReadBuffer().remaining() + ",buffer:" + sb.getReadBuffer());
                sb.incCapacity(curPacketSize - 4);
                return true;
            }

            // Only the body is copied; the header bytes were already consumed by getInt.
            byte[] bytes = new byte[curPacketSize - 4];
            sb.getReadBuffer().get(bytes, 0, curPacketSize - 4);

            // Recorded before the packet is handed on, to decide whether the caller should loop
            // for another packet.
            boolean hasRemaining = sb.getReadBuffer().hasRemaining();
            curPacketSize = -1;
            processPacketWithNotification(bytes);
            if (!hasRemaining) {
                return true;
            }
            logger.debug("processReadBuf buffer:" + sb.getReadBuffer());
            return false;
            
        } catch (Exception e) {
            logger.error("processReadBuf_error", e);
            exceptionCaught(e);
            curPacketSize = -1;
            close();
            return true;
        } finally {
            // 重新调整缓冲区当前位置
            sb.getReadBuffer().compact();
        }

    }

    /**
     * After processPacket, for each receiveListener, it will do
     * copyResOnReceiveListening on the packet, and for each listener, it will
     * do copyResOnReceiveListening again.
     * 
     * For any class of receive listener, if it saves the object for a long
     * time, it **MUST** override the copyResOnReceiveListening function to
     * ensure the isolation. (It can do a deep copy on the object.)
     * 
     * @param response
     */
    protected void notifyReceiveListener(R response) {
        if (receiveListeners != null && receiveListeners.size() > 0) {
            try {
                TaskItem<R, Object> receiveListenerTaskItem = new TaskItem<R, Object>(response) {
                    public Object execute(final R rsp) {
                        NonThrowIteratorUtil.nonThrowSetIterate(receiveListeners,
                                new NonThrowIteratorUtil.NonThrowInvoker<ReceiveListener<R>>() {
                                    public void invoke(ReceiveListener<R> receiveListener) {
                                        // rsp是通过参数传入的
                                        receiveListener.onReceive(copyResOnReceiveListening(rsp));
                                    }
                                });

                        return null;
                    }
                };
                listenerExecutor.execute(receiveListenerTaskItem);
            } catch (Exception e) {
                logger.error("execute receiveListener onReceive error", e);
            }
        }

        if (listeners != null && listeners.size() > 0) {
            try {
                TaskItem<R, Object> nonblockingListenerTaskItem = new TaskItem<R, Object>(response) {
                    public Object execute(final R rsp) {
                        NonThrowIteratorUtil.nonThrowListIterate(listeners,
                                new NonThrowIteratorUtil.NonThrowInvoker<NonBlockingListener<R>>() {
                                    public void invoke(NonBlockingListener<R> listener) {
                                        listener.onReceive(channelContext, copyResOnReceiveListening(rsp));
                                    }
                                });

                        return null;
                    }
                };
                listenerExecutor.execute(nonblockingListenerTaskItem);
            } catch (Exception e) {
                logger.error("execute listener onReceive error", e);
            }
        }
    }

    /**
     * 返回值（R）对应的VO拷贝，在通知每个监听器前调用
     * 
     * @param response
     * @return
     */
    protected abstract R copyResOnReceiveListening(R response);

    /**
     * You should override this method to log and print debug message
     * 
     * @param t
     */
    protected void exceptionCaught(final Throwable t) {
        if (listeners != null && listeners.size() > 0) {
            try {
                TaskItem<List<NonBlockingListener<R>>, Object> taskItem = new TaskItem<List<NonBlockingListener<R>>, Object>(
                        listeners) {
                    public Object execute(List<NonBlockingListener<R>> listeners) {
                        NonThrowIteratorUtil.nonThrowListIterate(listeners,
                                new NonThrowIteratorUtil.NonThrowInvoker<NonBlockingListener<R>>() {
                                    public void invoke(NonBlockingListener<R> listener) {
                                        listener.exceptionCaught(channelContext, t);
                                    }
                                });

                        return null;
                    }
                };
                listenerExecutor.execute(taskItem);
            } catch (Exception e) {
                logger.error("execute listeners exceptionCaught error", e);
            }
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ByteBufQueue getBufQueue() {
        return bufQueue;
    }

    public List<NonBlockingListener<R>> getListeners() {
        return listeners;
    }

    public void setListeners(List<NonBlockingListener<R>> listeners) {
        this.listeners = listeners;
    }

    /**
     * Creates the list on first use; unlike the deprecated Set of receive listeners, the same
     * listener can be added more than once and is then called once for each entry.
     */
    public void addListener(NonBlockingListener<R> listener) {
        if (listeners == null) {
            listeners = new ArrayList<NonBlockingListener<R>>();
        }

        listeners.add(listener);
    }

    /**
     * @deprecated please add listener {@link #addListener(NonBlockingListener)}
     *             instead
     */
    @Deprecated
    public void registerReceiveListener(ReceiveListener<R> listener) {
        // Backed by a LinkedHashSet, so adding a listener again has no effect and listeners are
        // called in the order they were registered.
        receiveListeners.add(listener);
    }

    /**
     * @deprecated please use the listener of {@link NonBlockingListener}
     */
    @Deprecated
    public void removeReceiveListener(ReceiveListener<R> listener) {
        receiveListeners.remove(listener);
    }

    /**
     * @deprecated please use the listener of {@link NonBlockingListener}
     */
    @Deprecated
    public void removeAllReceiveListener() {
        receiveListeners.clear();
    }

    /**
     * Runs on the worker thread: the subclass decodes synchronously and only the listener calls
     * are handed to the pool. An exception from processPacket reaches the catch in
     * processReadBuf(), which closes the connection.
     */
    protected void processPacketWithNotification(final byte[] bytes) {
        R response = processPacket(bytes);
        notifyReceiveListener(response);
    }

    /**
     * Handle received packet bytes and return response with packet form.
     * 
     * @param bytes
     * @return
     */
    protected abstract R processPacket(final byte[] bytes);

}

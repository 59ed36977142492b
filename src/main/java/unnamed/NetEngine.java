package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>网络引擎：一个 NetWorker 线程用非阻塞 socket 管理所有连接。</p>
 * Calls from other threads are queued as NetCommands and run by the worker in order; a call made
 * on the worker itself (from a callback) runs at once. Callbacks (NetCallback) all arrive on the
 * worker thread; timers fire through NetCallback.onProgress(linkId, timerId).
 */
public class NetEngine {
    private static NetEngine instance = null;

    private final PacketQueue commands = new PacketQueue();
    private final TimerManager timerManager = new TimerManager(this);
    private final Map<Integer, Link> links = new ConcurrentHashMap<Integer, Link>();
    private final AtomicInteger nextLinkId = new AtomicInteger(1);
    private volatile Selector selector = null;
    private NetWorker worker = null;
    private int refCount = 0;

    private static class Link {
        int id;
        boolean large;
        volatile NetCallback callback;
        SocketChannel channel;
        LinkedList<ByteBuffer> pending = new LinkedList<ByteBuffer>();
        ByteBuffer readBuffer;
    }

    private NetEngine() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            NetLog.info("NetEngine, selector open failed: " + e);
        }
        worker = new NetWorker(this);
        worker.setName("NetWorker");
        worker.setDaemon(true);
        worker.startWorker();
    }

    public static synchronized NetEngine getInstance() {
        if (instance == null) {
            instance = new NetEngine();
        }
        return instance;
    }

    public synchronized void retain() {
        refCount++;
    }

    /**
     * The engine shuts its worker down once every retained link has released it and no link is
     * left; the next getInstance starts a new one.
     */
    public void release() {
        synchronized (NetEngine.class) {
            synchronized (this) {
                refCount--;
                if (refCount > 0 || !links.isEmpty()) {
                    return;
                }
                if (instance == this) {
                    instance = null;
                }
            }
        }
        post(new NetCommand(10, 0));
    }

    // ---------------------------------------------------------------- business side

    public int createLink(boolean isLargeSize, NetCallback callback) {
        int id = nextLinkId.getAndIncrement();
        NetCommand c = new NetCommand(6, id);
        c.isVoip = isLargeSize;
        c.callback = callback;
        if (onWorker()) {
            bindCallback(id, isLargeSize, callback);
        } else {
            post(c);
        }
        return id;
    }

    /**
     * Late events of a removed link reach no callback; the worker drops the link when it runs the
     * close that disconnect queued.
     */
    public void removeLink(int linkId) {
        Link link = links.get(linkId);
        if (link != null) {
            link.callback = null;
        }
    }

    public void disconnect(int linkId) {
        if (onWorker()) {
            close(linkId);
        } else {
            post(new NetCommand(7, linkId));
        }
    }

    public void setTimer(int linkId, int timerId, int intervalMs) {
        if (onWorker()) {
            addTimer(linkId, timerId, intervalMs);
        } else {
            NetCommand c = new NetCommand(8, linkId);
            c.timerId = timerId;
            c.timerInterval = intervalMs;
            post(c);
        }
    }

    public void killTimer(int linkId, int timerId) {
        if (onWorker()) {
            removeTimer(linkId, timerId);
        } else {
            NetCommand c = new NetCommand(9, linkId);
            c.timerId = timerId;
            post(c);
        }
    }

    // ---------------------------------------------------------------- both sides

    public void connect(int linkId, String ip, int port) {
        if (!onWorker()) {
            NetCommand c = new NetCommand(4, linkId);
            c.ip = ip;
            c.port = port;
            post(c);
            return;
        }
        Link link = links.get(linkId);
        if (link == null) {
            NetLog.info("NetEngine.connect, no link " + linkId);
            return;
        }
        try {
            SocketChannel ch = SocketChannel.open();
            ch.configureBlocking(false);
            link.channel = ch;
            if (ch.connect(new InetSocketAddress(ip, port))) {
                ch.register(selector, SelectionKey.OP_READ, link);
                notifyConnect(link);
            } else {
                ch.register(selector, SelectionKey.OP_CONNECT, link);
            }
        } catch (Exception e) {
            NetLog.info("NetEngine.connect, linkid=" + linkId + ", ex=" + e);
            lost(link);
        }
    }

    public void send(int linkId, byte[] data, int offset, int len) {
        if (!onWorker()) {
            NetCommand c = new NetCommand(5, linkId);
            c.data = Arrays.copyOfRange(data, offset, offset + len);
            c.index = 0;
            c.length = len;
            post(c);
            return;
        }
        Link link = links.get(linkId);
        if (link == null || link.channel == null) {
            NetLog.info("NetEngine.send, link gone, linkid=" + linkId);
            return;
        }
        link.pending.add(ByteBuffer.wrap(Arrays.copyOfRange(data, offset, offset + len)));
        if (link.channel.isConnected()) {
            flush(link);
        }
    }

    // ---------------------------------------------------------------- worker side

    public void bindCallback(int linkId, boolean isVoip, NetCallback callback) {
        Link link = new Link();
        link.id = linkId;
        link.large = isVoip;
        link.callback = callback;
        link.readBuffer = ByteBuffer.allocate(isVoip ? 256 * 1024 : 64 * 1024);
        links.put(linkId, link);
    }

    public void close(int linkId) {
        Link link = links.remove(linkId);
        timerManager.removeTimersByLink(linkId);
        if (link != null) {
            closeChannel(link);
        }
    }

    public void addTimer(int linkId, int timerId, int intervalMs) {
        timerManager.addTimer(linkId, timerId, intervalMs);
    }

    public void removeTimer(int linkId, int timerId) {
        timerManager.removeTimer(linkId, timerId);
    }

    public void onTimer(int linkId, int timerId) {
        Link link = links.get(linkId);
        NetCallback cb = link == null ? null : link.callback;
        if (cb != null) {
            cb.onProgress(linkId, timerId);
        }
    }

    public void fetchCommands(List<NetCommand> out) {
        commands.drainTo(out, 64);
    }

    /**
     * Waits up to 100 ms for socket events (a queued command wakes it early), handles them, then
     * fires the timers that are due.
     */
    public void processEvents() {
        Selector sel = selector;
        if (sel == null) {
            sleep(100);
            timerManager.checkTimers();
            return;
        }
        try {
            sel.select(100);
        } catch (IOException e) {
            NetLog.info("NetEngine.processEvents, select ex=" + e);
        }
        Iterator<SelectionKey> it = sel.selectedKeys().iterator();
        while (it.hasNext()) {
            SelectionKey key = it.next();
            it.remove();
            Link link = (Link) key.attachment();
            if (!key.isValid()) {
                continue;
            }
            try {
                if (key.isConnectable()) {
                    link.channel.finishConnect();
                    key.interestOps(link.pending.isEmpty() ? SelectionKey.OP_READ
                            : SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                    notifyConnect(link);
                    continue;
                }
                if (key.isReadable()) {
                    read(link);
                }
                if (key.isValid() && key.isWritable()) {
                    flush(link);
                }
            } catch (Exception e) {
                NetLog.info("NetEngine.processEvents, linkid=" + link.id + ", ex=" + e);
                lost(link);
            }
        }
        timerManager.checkTimers();
    }

    public void shutdown() {
        NetLog.info("NetEngine.shutdown");
        for (Link link : links.values()) {
            closeChannel(link);
        }
        links.clear();
        timerManager.clearTimers();
        try {
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        selector = null;
    }

    private void read(Link link) throws IOException {
        link.readBuffer.clear();
        int n = link.channel.read(link.readBuffer);
        if (n < 0) {
            lost(link);
            return;
        }
        if (n > 0) {
            NetCallback cb = link.callback;
            if (cb != null) {
                cb.onData(ByteBuffer.wrap(Arrays.copyOf(link.readBuffer.array(), n)));
            }
        }
    }

    private void flush(Link link) {
        try {
            while (!link.pending.isEmpty()) {
                ByteBuffer buf = link.pending.getFirst();
                link.channel.write(buf);
                if (buf.hasRemaining()) {
                    break;
                }
                link.pending.removeFirst();
            }
            SelectionKey key = link.channel.keyFor(selector);
            if (key != null && key.isValid()) {
                key.interestOps(link.pending.isEmpty() ? SelectionKey.OP_READ
                        : SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            }
        } catch (IOException e) {
            NetLog.info("NetEngine.flush, linkid=" + link.id + ", ex=" + e);
            lost(link);
        }
    }

    private void notifyConnect(Link link) {
        NetCallback cb = link.callback;
        if (cb != null) {
            cb.onConnect();
        }
        if (!link.pending.isEmpty()) {
            flush(link);
        }
    }

    /**
     * The peer closed or the socket failed: the link is dropped with its timers, and its callback
     * hears onDisconnect once.
     */
    private void lost(Link link) {
        links.remove(link.id);
        timerManager.removeTimersByLink(link.id);
        closeChannel(link);
        NetCallback cb = link.callback;
        link.callback = null;
        if (cb != null) {
            cb.onDisconnect();
        }
    }

    private void closeChannel(Link link) {
        link.pending.clear();
        if (link.channel != null) {
            try {
                link.channel.close();
            } catch (IOException e) {
                // already closed
            }
            link.channel = null;
        }
    }

    private boolean onWorker() {
        return Thread.currentThread() == worker;
    }

    private void post(NetCommand c) {
        commands.push(c);
        Selector sel = selector;
        if (sel != null) {
            sel.wakeup();
        }
    }

    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

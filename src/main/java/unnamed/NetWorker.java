/*
 * Runs a dedicated thread that repeatedly lets the engine process its events, pulls queued
 * commands from it and forwards each one to the engine method matching its type code. Quit and
 * command type 10 are the two ways out of the loop, and quit only has effect once run has stored
 * the thread reference.
 */
package unnamed;

import android.os.Process;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>网络工作线程，循环取出命令并交给引擎处理。</p>
 */
public class NetWorker extends Thread {
    private NetEngine handler = null;
    private Thread thread = null;
    private volatile Boolean is_exit = false;

    public NetWorker(NetEngine h) {
        handler = h;
    }

    public void startWorker() {
        this.start();
    }

    /**
     * Does nothing until run has stored the thread reference; after that it raises the exit flag
     * and interrupts the thread, so the loop condition fails on its next check.
     */
    public void quit() {
        if (null != thread) {
            is_exit = true;
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        // On Android lower values mean higher priority, so -19 puts this thread near the top of
        // the range.
        Process.setThreadPriority(-19);

        thread = Thread.currentThread();
        List<NetCommand> pkts = new LinkedList<NetCommand>();
        while (!is_exit && !Thread.interrupted()) {
            handler.processEvents();

            handler.fetchCommands(pkts);

            for (int i = 0; i < pkts.size(); i++) {
                NetCommand op = pkts.get(i);
                // Type codes outside 4 to 10 match no case and are skipped silently.
                switch (op.type) {
                    case 4:
                        dispatchStringCall(op.linkId, op.ip, op.port);
                        break;
                    case 5:
                        dispatchBytesCall(op.linkId, op.data, op.index, op.length);
                        break;
                    case 6:
                        dispatchCallbackCall(op.linkId, op.isVoip, op.callback);
                        break;
                    case 7:
                        dispatchClose(op.linkId);
                        break;
                    case 8:
                        dispatchTriple(op.linkId, op.timerId, op.timerInterval);
                        break;
                    case 9:
                        dispatchPair(op.linkId, op.timerId);
                        break;
                    case 10:
                        // should quit thread
                        closeSession();
                        // Type 10 shuts the engine down and returns at once, so any commands after
                        // it in the same batch are dropped.
                        pkts.clear();
                        is_exit = false;
                        return;
                }
            }
            // Clearing here keeps a batch from being dispatched again on the next pass.
            pkts.clear();
        }
        is_exit = false;
    }

    private void dispatchStringCall(int id, String ip, int port) {
        handler.connect(id, ip, port);
    }

    private void dispatchCallbackCall(int id, boolean is_voip, NetCallback callback) {
        handler.bindCallback(id, is_voip, callback);
    }

    private void dispatchBytesCall(int id, byte code[], int index, int len) {
        handler.send(id, code, index, len);
    }

    private void dispatchClose(int id) {
        handler.close(id);
    }

    private void dispatchTriple(int id, int major, int minor) {
        handler.addTimer(id, major, minor);
    }

    private void dispatchPair(int id, int minor) {
        handler.removeTimer(id, minor);
    }

    private void closeSession() {
        handler.shutdown();
    }
}

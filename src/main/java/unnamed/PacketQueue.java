/*
 * Holds commands in a concurrent queue, so producers can push while one consumer drains them in
 * batches.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>线程安全的命令队列。</p>
 */
public class PacketQueue {
    private ConcurrentLinkedQueue<NetCommand> queue = new ConcurrentLinkedQueue<NetCommand>();

    public void push(NetCommand op) {
        queue.add(op);
    }

    /**
     * Moves at most max commands: with 5 queued and max 3, three move and two stay.
     */
    public void drainTo(List<NetCommand> pkt, int max) {
        int i = 0;
        while (i < max && queue.size() > 0) {
            NetCommand p = queue.poll();
            pkt.add(p);
            i++;
        }
    }
}

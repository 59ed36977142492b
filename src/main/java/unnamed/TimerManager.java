/*
 * Keeps a list of repeating timers keyed by link id and timer id, and reports each one to the
 * engine's onTimer whenever its interval has passed. Timers only fire when checkTimers is called,
 * and the add and remove methods edit the same list that it scans.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>定时器管理对象，用于业务层定时触发类事件，如定时ping包等。</p>
 */
public class TimerManager {
    private NetEngine handler = null;
    private LinkedList<TimerEntry> timers = new LinkedList<TimerEntry>();


    public TimerManager(NetEngine h) {
        handler = h;
    }

    /**
     * A pair that is already present is left as it is and keeps its old interval; a new timer
     * first fires one full interval after it is added.
     */
    public void addTimer(int linkid, int id, int interval_millis) {
        int i;
        for (i = 0; i < timers.size(); i++) {
            TimerEntry e = timers.get(i);
            if (null != e && e.id == id && e.linkId == linkid) {
                break;
            }
        }
        if (i < timers.size()) {
            // already exist
            NetLog.info("NetTimerMgr.addTimer, timer exist for linkid/id=" + linkid + "," + id);
            return;
        }

        TimerEntry entry = new TimerEntry();
        entry.linkId = linkid;
        entry.id = id;
        entry.intervalMs = interval_millis;
        entry.lastFireTime = System.currentTimeMillis();
        timers.add(entry);
    }

    public void removeTimersByLink(int id) {
        Iterator<TimerEntry> it = timers.iterator();
        while (it.hasNext()) {
            TimerEntry e = it.next();
            if (null != e && e.linkId == id) {
                it.remove();
            }
        }
    }

    public void removeTimer(int linkid, int id) {
        Iterator<TimerEntry> it = timers.iterator();
        while (it.hasNext()) {
            TimerEntry e = it.next();
            // An id of 0 acts as a wildcard and removes every timer on the link.
            if (e.linkId == linkid && (e.id == id || 0 == id)) {
                NetLog.info("NetTimerMgr.removeTimer, linkid=" + linkid + ", id=" + id);
                it.remove();
            }
        }
    }

    public void checkTimers() {
        long current = System.currentTimeMillis();
        Iterator<TimerEntry> it = timers.iterator();

        ArrayList<TimerEntry> alTimers = new ArrayList<TimerEntry>();

        while (it.hasNext()) {
            TimerEntry e = it.next();
            // Example: interval 5000 and last fire 1000 make the timer due at 6000; firing then
            // sets last fire to the current time, so the next one is due at 11000, and a late
            // check shifts the schedule.
            if (null != e && e.lastFireTime + e.intervalMs <= current) {
                alTimers.add(e);
                e.lastFireTime = current;
            }
        }

        // Callbacks run only after the scan ends, so a callback that adds or removes timers does
        // not disturb the iterator.
        if (!alTimers.isEmpty()) {
            for (int i = 0; i < alTimers.size(); i++) {
                TimerEntry e = alTimers.get(i);
                handler.onTimer(e.linkId, e.id);
            }
        }
    }

    public void clearTimers() {
        timers.clear();
    }

}

/*
 * Base Runnable that records its creation time when built; subclasses that call super.run() also
 * get finishedAt stamped with the current time.
 */
package unnamed;

import java.util.Calendar;

public class UInfoTimedTask implements Runnable {
    private String name = null;
    private long createdAt = 0L;
    private long finishedAt = 0L;
    private boolean cancelled = false;

    public UInfoTimedTask(String name) {
        this.name = name;
        createdAt = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void run() {
        finishedAt = Calendar.getInstance().getTimeInMillis();
    }
}

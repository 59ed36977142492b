/*
 * Records the time at construction and, when run, the time run was called, both in epoch
 * milliseconds from Calendar.
 */
package unnamed;

import java.util.Calendar;

public class TimedTask implements Runnable {
	
	private String taskName = null;
	private long startTime = 0;
	private long endTime = 0;
	private boolean done = false;
	
	public TimedTask(String name) {
		taskName = name;
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	@Override
	public void run() {
		endTime = Calendar.getInstance().getTimeInMillis();
	}
}

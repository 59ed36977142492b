/*
 * Finishes an activity once five minutes pass without a reset. It schedules a FinishListener on a
 * single background thread, so the finish call runs on that thread. Each resetTimer cancels the
 * pending task and restarts the full delay. shutdown cancels the task and stops the executor so
 * the thread can end.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 一段时间无响应时间设置
 *
 */

public final class InactivityTimer {

  
  /**
   * 5 * 60 = 300 seconds.
   */
  private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

  private final ScheduledExecutorService scheduler;
  private final Activity activity;
  private ScheduledFuture<?> inactivityFuture = null;

  public InactivityTimer(Activity activity) {
    scheduler = Executors.newSingleThreadScheduledExecutor(new InactivityThreadFactory());
    this.activity = activity;
    resetTimer();
  }

  public void resetTimer() {
    cancelTimer();
    inactivityFuture = scheduler.schedule(new FinishListener(activity),
                                          INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
  }

  private void cancelTimer() {
    if (inactivityFuture != null) {
      // Passing true interrupts the task if it is already running, not only if it is waiting.
      inactivityFuture.cancel(true);
      inactivityFuture = null;
    }
  }

  public void shutdown() {
    cancelTimer();
    scheduler.shutdown();
  }

}

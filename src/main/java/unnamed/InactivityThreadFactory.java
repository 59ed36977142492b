package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the inactivity timer's thread a daemon, so a pending finish never keeps the process alive.
 */
final class InactivityThreadFactory implements ThreadFactory {

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, "InactivityTimer");
    thread.setDaemon(true);
    return thread;
  }
}

package com.sankuai.xmpp.views;

/**
 * 没有任何操作的Runnable
 */
public class NoOpRunnable implements Runnable {
    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
    }
}

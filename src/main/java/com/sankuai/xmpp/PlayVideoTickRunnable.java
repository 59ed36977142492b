/*
 * One-shot or repeating tick that calls activity.onDelayedMessage(position) and, when repeat is
 * set, reposts itself on activity.handler after interval milliseconds. cancel() makes the next run
 * do nothing, which also ends the repost chain.
 */
package com.sankuai.xmpp;

class PlayVideoTickRunnable implements Runnable {
    final PlayVideoActivity activity;

    private int position = 0;

    private int interval = 0;

    private boolean repeat = false;

    private boolean cancelled = false;

    public PlayVideoTickRunnable(final PlayVideoActivity activity, final int position, final int interval, final boolean repeat) {
        super();
        this.activity = activity;
        this.position = position;
        this.interval = interval;
        this.repeat = repeat;
    }

    @Override
    public void run() {

        if (!cancelled) {
            activity.onDelayedMessage(position);
            if (repeat) {
                activity.handler.postDelayed(this, interval);
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }
}

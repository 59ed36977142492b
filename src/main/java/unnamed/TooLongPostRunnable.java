/*
 * Ends a recording that hit the time limit, one second after the too-long warning appeared: it
 * resets the panel's views, then reports the timeout to the panel's listener if there is one.
 */
package unnamed;

class TooLongPostRunnable implements Runnable {

    final VoiceTooLongRunnable runnable;

    TooLongPostRunnable(VoiceTooLongRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.panel.resetViews();
        if (runnable.panel.listener != null) {
            runnable.panel.listener.onRecordTimeout(runnable.panel);
        }
    }

}

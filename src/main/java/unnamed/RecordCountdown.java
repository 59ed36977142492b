/*
 * Shows the last seconds of a voice recording as a countdown in the record pop-up, running as a
 * Runnable on the panel's main-thread handler. startCountdown schedules the first tick for when
 * maxSeconds minus warnSeconds have passed; each run then swaps the volume image for the
 * remaining-time views, shows the count and reposts itself a second later. stopCountdown removes
 * the pending tick and restores the volume image.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

class RecordCountdown implements Runnable {

    private int remainingSeconds;
    private boolean running;
    final VoiceRecordPanel panel;
    private View remainTimeTip;
    private TextView remainTimeText;

    RecordCountdown(VoiceRecordPanel panel) {
        this.panel = panel;
        remainTimeTip = panel.findRecordView(ChatViewIds.remain_time_tip);
        remainTimeText = (TextView) panel.findRecordView(ChatViewIds.remain_time);
    }

    void stopCountdown() {
        if (running) {
            running = false;
            panel.handler.removeCallbacks(this);
            // Resetting here means the next start counts down from warnSeconds again.
            remainingSeconds = panel.warnSeconds;
            panel.volumeImage.setVisibility(View.VISIBLE);
            remainTimeTip.setVisibility(View.GONE);
            remainTimeText.setVisibility(View.GONE);
        }
    }

    void startCountdown() {
        if (running) {
            stopCountdown();
        }
        // A warnSeconds of zero or less turns the countdown off entirely.
        if (panel.warnSeconds > 0) {
            running = true;
            remainingSeconds = panel.warnSeconds;
            // Example: maxSeconds 180 and warnSeconds 10 post the first tick after 170000 ms; it
            // shows 10, then 9 and so on, one per second.
            panel.handler.postDelayed(this, (panel.maxSeconds - panel.warnSeconds) * 1000);
        }
    }

    @Override
    public void run() {
        if (panel.volumeImage.getVisibility() != View.GONE) {
            panel.volumeImage.setVisibility(View.GONE);
        }
        if (remainTimeTip.getVisibility() != View.VISIBLE) {
            remainTimeTip.setVisibility(View.VISIBLE);
        }
        if (remainTimeText.getVisibility() != View.VISIBLE) {
            remainTimeText.setVisibility(View.VISIBLE);
        }
        remainTimeText.setText(String.valueOf(remainingSeconds));
        remainingSeconds--;
        panel.handler.postDelayed(this, 1000);
    }

}

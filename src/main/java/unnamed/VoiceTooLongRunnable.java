/*
 * Fires when a recording reaches maxSeconds: it swaps the volume and cancel views for the warning
 * view with the too-long text, disables the voice panel layout and stops the countdown. It then
 * schedules TooLongPostRunnable one second later to reset the panel and report the timeout.
 */
package unnamed;

import android.view.View;

class VoiceTooLongRunnable implements Runnable {

    final VoiceRecordPanel panel;

    VoiceTooLongRunnable(VoiceRecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.recordVolumeView.setVisibility(View.GONE);
        panel.recordCancelView.setVisibility(View.GONE);
        panel.recordWarnView.setVisibility(View.VISIBLE);
        panel.warnTipsText.setText(ChatStringIds.xmui_voice_recording_too_long);
        panel.getVoicePanel().getLayout().setEnabled(false);
        if (panel.countdown != null) {
            panel.countdown.stopCountdown();
        }
        panel.handler.postDelayed(new TooLongPostRunnable(this), 1000);
    }

}

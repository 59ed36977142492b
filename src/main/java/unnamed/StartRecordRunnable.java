/*
 * Switches the record pop-up into its preparing state. The panel posts it 200 ms after the button
 * is pressed, and startRecording removes it if that runs first. It shows the window and the
 * prepare text while hiding the warning, cancel and volume image views, so volume updates are
 * skipped until recording actually begins.
 */
package unnamed;

import android.view.View;

class StartRecordRunnable implements Runnable {

    final VoiceRecordPanel panel;

    StartRecordRunnable(VoiceRecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.log("prepare");
        panel.popWindow.show();
        panel.getVoicePanel().setRecording(true);
        panel.recordVolumeView.setVisibility(View.VISIBLE);
        panel.prepareText.setVisibility(View.VISIBLE);
        panel.warnTipsText.setVisibility(View.GONE);
        panel.volumeImage.setVisibility(View.GONE);
        panel.recordWarnView.setVisibility(View.GONE);
        panel.recordCancelView.setVisibility(View.GONE);
    }

}

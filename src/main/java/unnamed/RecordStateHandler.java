/*
 * Forwards recording state callbacks to the owning VoiceRecordPanel, turning each into the
 * matching panel method. Every callback is dropped when the panel has no pop window, since the
 * panel methods show, hide or look up views inside that window.
 */
package unnamed;

class RecordStateHandler implements RecordStateCallback {

    final VoiceRecordPanel panel;

    RecordStateHandler(VoiceRecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onRecordBegin() {
        if (panel.popWindow != null) {
            panel.startRecording();
        }
    }

    @Override
    public void onRecordEnd() {
        if (panel.popWindow != null) {
            panel.finishRecording();
        }
    }

    @Override
    public void onRecordCancelled() {
        if (panel.popWindow != null) {
            panel.cancelRecording();
        }
    }

    @Override
    public void onVolumeLevel(final int level) {
        if (panel.popWindow != null) {
            panel.updateVolume(level);
        }
    }

}

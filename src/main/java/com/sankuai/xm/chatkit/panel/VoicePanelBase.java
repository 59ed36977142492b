package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 语音输入面板扩展的基类，由开发者实现
 */
public abstract class VoicePanelBase extends BasePanel {

    public VoicePanelBase(Context context) {
        super(context);
    }

    void bindVoicePanel(VoiceRecordPanel voicePanel) {
        this.voicePanel = voicePanel;
        // The voice panel is stored first, so getVoicePanel returns it inside onPanelBound.
        onPanelBound();
    }

    protected void onPanelBound() {

    }

    /**
     * Ends the panel's use; onPanelUnbound drops what the panel still has scheduled.
     */
    protected void release() {
        onPanelUnbound();
    }

    protected void onPanelUnbound() {

    }

    /**
     * Runs when the send panel leaves the window (PanelCoordinator.initAll), which ends the voice
     * panel's use.
     */
    @Override
    protected void onInit() {
        release();
    }

    private VoiceRecordPanel voicePanel;

    public VoiceRecordPanel getVoicePanel() {
        // Null until bindVoicePanel has been called.
        return voicePanel;
    }
}

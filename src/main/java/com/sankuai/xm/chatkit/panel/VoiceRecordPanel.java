/*
 * Wraps the voice record layout and its hint text. The layout's visibility stands for shown, and
 * its selected state stands for recording. Each setter acts and notifies the listener only when
 * the state actually changes. Recording switches the hint between the record and cancel strings.
 */
package com.sankuai.xm.chatkit.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ChatStringIds;

/**
 * 语音录制面板,面板可见性、选择状态变更都会响应监听{@link VoiceRecordListener}
 */
public class VoiceRecordPanel {
    private LinearLayout layout;
    private TextView hintView;
    private VoiceRecordListener voiceListener;

    private InputPanel inputPanel;

    /* package */ VoiceRecordPanel(InputPanel inputPanel, LinearLayout voiceRecordBtn, TextView hintTextView) {
        this.layout = voiceRecordBtn;
        this.hintView = hintTextView;
        this.inputPanel = inputPanel;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setVisible(boolean visible) {
        int layoutVisibility = visible ? View.VISIBLE : View.GONE;
        // INVISIBLE counts as different from GONE, so setVisible(false) on an INVISIBLE layout
        // still sets GONE and fires onVisibilityChanged(false).
        if (layoutVisibility != layout.getVisibility()) {
            layout.setVisibility(layoutVisibility);
            if (voiceListener != null) {
                voiceListener.onVisibilityChanged(visible);
            }
        }
    }

    public boolean isVisible() {
        return layout.getVisibility() == View.VISIBLE;
    }

    public void setRecording(boolean recording) {
        if (recording != isSelected()) {

            // The layout's selected flag is the recording state that isSelected reads back, so
            // selecting the layout from elsewhere also changes what counts as recording.
            layout.setSelected(recording);

            if (recording) {
                // While recording, the hint shows the cancel text.
                hintView.setText(ChatStringIds.xmui_voice_record_btn_cancel);
            } else {
                hintView.setText(ChatStringIds.xmui_voice_record_btn);
            }
            if (voiceListener != null) {
                voiceListener.onRecordingChanged(recording);
            }
        }
    }

    public boolean isSelected() {
        return layout.isSelected();
    }


}

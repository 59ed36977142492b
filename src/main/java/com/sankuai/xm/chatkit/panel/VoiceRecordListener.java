/*
 * Told when the record panel shows or hides and when recording starts or stops.
 */
package com.sankuai.xm.chatkit.panel;

public interface VoiceRecordListener {

    void onVisibilityChanged(boolean visible);

    void onRecordingChanged(boolean recording);
}

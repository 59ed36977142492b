package com.melsafen.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * JS side of the transfer progress: receives {path, progress} as a transfer moves on.
 */
public interface ProgressCallback extends JavaScriptModule {
    void putProgress(WritableMap param);
}

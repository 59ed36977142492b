package com.melsafen.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Answers the Mbox pages' file queries off the JS thread. Registered by MboxReactPackage; known to JS as "AsyncQueryFile".
 */
public class AsyncQueryFileModule extends ReactContextBaseJavaModule {

    public AsyncQueryFileModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AsyncQueryFile";
    }
}

package com.melsafen.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * File helpers for the Mbox pages. Registered by MboxReactPackage; known to JS as "FileUtil".
 */
public class FileUtilModule extends ReactContextBaseJavaModule {

    public FileUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FileUtil";
    }
}

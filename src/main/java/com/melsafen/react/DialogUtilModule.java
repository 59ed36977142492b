package com.melsafen.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Shows the native dialogs that the Mbox pages ask for. Registered by MboxReactPackage; known to JS as "DialogUtil".
 */
public class DialogUtilModule extends ReactContextBaseJavaModule {

    public DialogUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DialogUtil";
    }
}

package com.melsafen.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Starts the intents that the Mbox pages ask for. Registered by MboxReactPackage; known to JS as "IntentHelper".
 */
public class IntentHelperModule extends ReactContextBaseJavaModule {

    public IntentHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IntentHelper";
    }
}

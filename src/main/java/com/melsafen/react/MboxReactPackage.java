/*
 * Registers this library's React Native pieces: five native modules, each built with the same
 * application context, and the ProgressCallback JavaScript module that TransferManagerModule calls
 * to push progress updates.
 */
package com.melsafen.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class MboxReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new TransferManagerModule(reactContext));
        modules.add(new DialogUtilModule(reactContext));
        modules.add(new AsyncQueryFileModule(reactContext));
        modules.add(new FileUtilModule(reactContext));
        modules.add(new IntentHelperModule(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        List<Class<? extends JavaScriptModule>> modules = new ArrayList<>();
        // Listed here so that TransferManagerModule can reach it through
        // getJSModule(ProgressCallback.class) when it reports progress.
        modules.add(ProgressCallback.class);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new empty list, so the package adds no native UI components.
        return new ArrayList<>();
    }
}

/*
 * Base activity for screens that host a React Native component. Developer support is turned off,
 * and the standard main package plus the app's `DxReactPackage` are registered so their native
 * modules are available. The activity keeps the instance manager built by the superclass, and
 * subclasses supply only the JS component name.
 */
package com.sankuai.xmpp.react;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public abstract class BaseReactActivity extends ReactActivity {

    private ReactInstanceManager reactInstanceManager;

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        reactInstanceManager = super.createReactInstanceManager();
        return reactInstanceManager;
    }


    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.asList(
                new MainReactPackage(),
                new DxReactPackage()
        );
    }

    @Override
    protected abstract String getMainComponentName();
}

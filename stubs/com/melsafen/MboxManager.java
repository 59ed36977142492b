// Stand-in for com.melsafen.MboxManager of the Mbox (group file box) SDK, which no registry serves.
// It keeps the application for the box screens between init and release.
package com.melsafen;

import android.app.Application;

public class MboxManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void release() {
        application = null;
    }

    static Application getApplication() {
        return application;
    }
}

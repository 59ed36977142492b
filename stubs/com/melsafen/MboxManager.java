// Stands in for the manager of the Mbox SDK (com.melsafen), which no registry serves: it holds
// the application between init and release, for the Mbox screens that the app opens.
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

}

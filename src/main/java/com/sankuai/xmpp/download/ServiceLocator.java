/*
 * Gives worker threads system services through the application context of the given context, plus
 * the monotonic time since boot that throttles progress updates.
 */
package com.sankuai.xmpp.download;

import android.content.Context;
import android.os.SystemClock;

public class ServiceLocator {
    private final Context context;
    public ServiceLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}

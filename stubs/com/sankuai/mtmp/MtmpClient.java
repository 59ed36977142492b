// Stands in for the client of Meituan's push SDK (com.sankuai.mtmp), which no registry serves.
// No push server is reached: start and stop only mark the client as started for this process.
package com.sankuai.mtmp;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class MtmpClient {
    private static volatile boolean started;

    /**
     * The device facts that the push SDK sends along with a login: model, OS version and package.
     */
    public static String getExtraInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("pkg", context.getPackageName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    public static void start(Context context) {
        started = true;
    }

    static void stop() {
        started = false;
    }

}

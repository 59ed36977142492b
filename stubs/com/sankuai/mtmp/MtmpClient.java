// Stands in for the client of the push SDK com.sankuai.mtmp, which no registry serves.
// start runs the push service (MtmpService), which keeps the push client of this process.
package com.sankuai.mtmp;

import android.content.Context;
import android.content.Intent;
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
        context.startService(new Intent(context, com.sankuai.mtmp.service.MtmpService.class));
    }

    static void stop() {
        started = false;
    }

}

package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device as the push connection describes it when it opens: model, OS version and SDK level.
 */
public class ClientInfo {
    public static String build() {
        JSONObject info = new JSONObject();
        try {
            info.put("client", "android");
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }
}

package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The push client's registration kept across starts (the server's answer and the token, in
 * SessionCache), the failed connects in a row, and the ids that a registration sends.
 */
public class RegistrationStore {
    private static RegistrationStore instance;

    private final Context context;

    private RegistrationStore(Context context) {
        this.context = context.getApplicationContext();
        SessionCache.init(context);
    }

    public static synchronized RegistrationStore getInstance(Context context) {
        if (instance == null) {
            instance = new RegistrationStore(context);
        }
        return instance;
    }

    public int getRetryCount() {
        return SessionCache.getReconnectCount();
    }

    public void setRetryCount(int count) {
        SessionCache.setReconnectCount(count);
    }

    public RegistrationResult getRegistration() {
        String stored = SessionCache.getRegistInfo();
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return RegistrationResult.parse(stored);
        } catch (Exception e) {
            clearRegistration();
            return null;
        }
    }

    public void saveRegistration(RegistrationResult result, String response) {
        SessionCache.setRegistInfo(response);
    }

    public void clearRegistration() {
        SessionCache.clearRegistInfo();
    }

    public String getToken() {
        return SessionCache.getToken();
    }

    public void saveToken(String token) {
        SessionCache.setToken(token);
        SessionCache.saveTokenToFile(token);
    }

    /**
     * A random id made on the first registration and kept from then on.
     */
    public String getDeviceId() {
        String did = SessionCache.getString("device_id", "");
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString();
            SessionCache.putString("device_id", did);
        }
        return did;
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getMac() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}

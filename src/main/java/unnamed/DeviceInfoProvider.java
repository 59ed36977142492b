/*
 * Adds device fields to an upload's parameter map: an identifier, the fixed client type android,
 * model, OS release, screen size and network type. The identifier is the telephony device id when
 * one is present; otherwise several build and device values are hashed into a 15-character hex
 * string, with a fixed fallback when anything throws.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class DeviceInfoProvider implements InfoProvider {

    public final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public void fillInfo(Map<String, Object> params) {
        params.put("did", getDeviceId());
        params.put("ct", "android");
        params.put("dm", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("sc", getScreenSize());
        params.put("net", getNetworkType());
    }

    /**
     * Returns WIFI or MOBILE for those active network types, and the empty string when there is no
     * active network or it is of another type.
     */
    public String getNetworkType() {
        String strNetworkType = "";
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                strNetworkType = "MOBILE";
            }
        }
        return strNetworkType;
    }

    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first, so a 1080 by 1920 portrait screen gives 1920*1080.
        return metrics.heightPixels + "*" + metrics.widthPixels;
    }

    public String getDeviceId() {
        String UniqueId = "DeviceId0";
        try {
            String imei;
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = null;
            }
            // A non-empty telephony id is trimmed and returned at once, skipping the hashing
            // below.
            if (!TextUtils.isEmpty(imei)) {
                UniqueId = imei.trim();
                return UniqueId;
            }

            // Each digit is one build string's length modulo 10, so a brand of length 6 adds the
            // digit 6 and a host of length 12 adds 2.
            String m_szDevIDShort = "35"
                    + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                    + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                    + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                    + (Build.USER.length() % 10); //13 位

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String serial = null;

            String mac = null;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                try {
                    mac = wifiManager.getConnectionInfo().getMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Null parts, such as an absent telephony id or MAC address, join through Java string
            // concatenation as the text null.
            String uniqueId = imei + m_szDevIDShort + androidId + mac + serial;
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(uniqueId.getBytes(), 0, uniqueId.length());
            byte p_md5Data[] = m.digest();
            String m_szUniqueID = new String();
            // Each digest byte becomes two hex digits: values up to 0xF get a leading zero, so
            // 0x0A becomes 0a and then 0A after upper-casing, and the 16-byte MD5 digest yields 32
            // characters.
            for (int i = 0; i < p_md5Data.length; i++) {
                int b = (0xFF & p_md5Data[i]);
                if (b <= 0xF) {
                    m_szUniqueID += "0";
                }
                m_szUniqueID += Integer.toHexString(b);
            }
            m_szUniqueID = m_szUniqueID.toUpperCase();
            // Keeps the first 15 of those 32 characters.
            UniqueId = m_szUniqueID.length() > 15 ? m_szUniqueID.substring(0, 15) : m_szUniqueID;
            UniqueId = UniqueId.trim();
        } catch (Exception e) {
        }
        // An exception thrown above before the hash is assigned leaves the fallback DeviceId0.
        return UniqueId;
    }

}

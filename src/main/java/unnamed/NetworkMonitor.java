/*
 * Classifies the device's active network into small integer codes and derives a name from it.
 * getNetworkType returns 0 when nothing is connected, 1 for Wi-Fi, 2, 3 or 4 for 2G, 3G or LTE
 * mobile, and -1 for anything else. getNetworkName and isConnected both build on that code.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class NetworkMonitor
{
    /**
     * An exception from getActiveNetworkInfo is logged and treated as no network, so the result is
     * 0.
     */
    public static int getNetworkType(Context context) {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = null;
        try {
        	info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
                e.printStackTrace();
                ProtoLog.error("NetMonitor.detectNetwork exception:" + e.toString());
        }

        if (info != null && info.isConnected()) {
                // The type name is lower-cased before comparing, so "WIFI" and "MOBILE" match.
                if (info.getTypeName().toLowerCase(Locale.ROOT).equals("wifi")) {
                        return 1; // wifi
                } else if (info.getTypeName().toLowerCase(Locale.ROOT).equals("mobile")) {
                        TelephonyManager tm = (TelephonyManager)context.getSystemService(
                                        Context.TELEPHONY_SERVICE);
                        // The mobile generation comes from the telephony network type; any type
                        // not listed here, including newer ones, falls to -1.
                        switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 2; // 2G
                        case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 3; // 3G
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                                return 4; // 4G
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            return -1; // unknown
                        }
                }
                return -1; // connected, but neither wifi nor mobile
        }
        return 0; // not connected
    }

    /**
     * Returns the active network's extra info for codes 2, 3, 4 and -1, the SSID without its
     * quotes for Wi-Fi, and null when not connected.
     */
    public static String getNetworkName(Context context) {
        String result = null;
        int iNetType = getNetworkType(context);
        switch (iNetType) {
            case 2: // 2g
            case 3: // 3g
            case 4: // 4g
            case -1:
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                result = cm.getActiveNetworkInfo().getExtraInfo();
                break;
            case 1:
                WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                // getSSID wraps names in double quotes, so two characters or fewer hold no name;
                // e.g. "\"home\"" becomes home.
                result = TextUtils.isEmpty(info.getSSID()) || info.getSSID().length() <= 2 ?
                        null : info.getSSID().substring(1, info.getSSID().length() - 1);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * True for every code except 0, including -1 for a connected network of unknown type.
     */
    public static boolean isConnected(Context context)
    {
        return (getNetworkType(context) != 0);
    }
}

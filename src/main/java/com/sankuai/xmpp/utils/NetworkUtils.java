/*
 * Network status helpers that obtain system services, report whether Wi-Fi or any network is
 * connected, name the active network type, map a telephony network type to a generation and list
 * local IPv4 addresses. getNetworkTypeName ties them together: it reads the active network through
 * getActiveNetworkInfo and, for mobile types, turns the telephony type into a generation label.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {

    /**
     * Returns whatever getSystemService gives, cast; callers in this class check for null before
     * use.
     */
    public static final ConnectivityManager getConnectivityManager(
            Context context) {
        return (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static final TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 检查是否WIFI网络
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        // Reports only the Wi-Fi network's own state, whichever network is currently active.
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo ni = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // ni is null on devices without Wi-Fi, which counts as not connected.
            result = ni != null && ni.isConnected();
        }
        return result;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // An empty string is returned when no network is active or connecting.
        String typeName = "";
        if (activeNetworkInfo != null) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    // All mobile sub-types share this path, and the label comes from the telephony
                    // type, not the connectivity type.
                    TelephonyManager telephonyManager = getTelephonyManager(context);
                    if (telephonyManager == null) {
                        typeName = "MOBILE";
                        break;
                    }
                    int telephonyNetType = telephonyManager.getNetworkType();
                    // Example: NETWORK_TYPE_LTE gives generation 3 and the label 4G. A type not
                    // listed in getNetworkGeneration gives 0, so the system's own type name is
                    // used.
                    int netGeneration = getNetworkGeneration(telephonyNetType);
                    if (netGeneration == 1) {
                        typeName = "2G";
                    } else if (netGeneration == 2) {
                        typeName = "3G";
                    } else if (netGeneration == 3) {
                        typeName = "4G";
                    } else {
                        typeName = activeNetworkInfo.getTypeName();
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    typeName = "WIFI";
                    break;
                default:
                    typeName = activeNetworkInfo.getTypeName();
                    break;
            }
        }
        return typeName;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        ConnectivityManager connectivityManager = NetworkUtils
                .getConnectivityManager(context);
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
            // A network that is neither connected nor connecting is reported as null, so
            // isNetworkAvailable also returns true while a connection is still being set up.
            if (info != null && !info.isConnectedOrConnecting()) {
                info = null;
            }
        }
        return info;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null;
    }

    /**
     * 1: 2G, 2: 3G, 3: 4G, 0: 其他
     */
    public static int getNetworkGeneration(int networkTypeRawValue) {
        // Any type not listed falls to 0, unknown and newer types included.
        switch (networkTypeRawValue) {
            case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                return 1;
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                return 1;
            case TelephonyManager.NETWORK_TYPE_CDMA: // 4
                return 1;
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
                return 1;
            case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSPA: // 10
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                return 2;
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE: // 13
                return 3;
            default:
                return 0;
        }
    }

    public static List<String> getLocalIpAddresses() {
        List<String> result = new ArrayList<String>();
        // Any exception during enumeration ends it quietly; the addresses collected so far are
        // returned, and the list is never null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddrs = intf.getInetAddresses(); enumIpAddrs.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddrs.nextElement();
                    // Keeps non-loopback addresses whose textual form is IPv4, so IPv6 addresses
                    // are skipped.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        result.add(inetAddress.getHostAddress().toString());
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

}

package com.sankuai.xmpp;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric's network has no type name, which a device's always has; the app's network checks
 * read it. This names it from its type, as a device does.
 */
@Implements(NetworkInfo.class)
public class NetworkTypeNameShadow extends ShadowNetworkInfo {

    @Implementation
    protected String getTypeName() {
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}

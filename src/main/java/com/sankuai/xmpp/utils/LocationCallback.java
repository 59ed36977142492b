/*
 * Callback interface that receives an AMapLocation result through onLocation.
 */
package com.sankuai.xmpp.utils;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {

    public  void onLocation(final AMapLocation location);
}

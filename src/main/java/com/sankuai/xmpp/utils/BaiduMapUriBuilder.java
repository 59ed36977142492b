/*
 * Builds a direction URI with origin and destination given as latitude,longitude pairs, for the
 * map package this builder is registered under in MapAppUtils.
 */
package com.sankuai.xmpp.utils;

import android.net.Uri;

import com.sankuai.xmpp.message.location.PositionInfo;

final class BaiduMapUriBuilder implements MapUriBuilder {
    @Override
    public Uri buildUri(PositionInfo from, PositionInfo to) {
        String actionString = "bdapp://map/direction?origin=" + from.getLatitude() + ","
                + from.getLongitude() + "&destination=" + to.getLatitude() + ", " + to.getLongitude();
        return Uri.parse(actionString);
    }
}

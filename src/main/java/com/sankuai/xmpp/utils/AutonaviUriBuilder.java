/*
 * Builds a navigation URI carrying the start and destination as latitude,longitude pairs, for the
 * map package this builder is registered under in MapAppUtils.
 */
package com.sankuai.xmpp.utils;

import android.net.Uri;

import com.sankuai.xmpp.message.location.PositionInfo;

final class AutonaviUriBuilder implements MapUriBuilder {
    @Override
    public Uri buildUri(PositionInfo from, PositionInfo to) {
        String actionString = "wechatnav://type=nav" + "&fromcoord=" + from.getLatitude() + ","
                + from.getLongitude() + "&tocoord=" + to.getLatitude() + "," + to.getLongitude();
        return Uri.parse(actionString);
    }
}

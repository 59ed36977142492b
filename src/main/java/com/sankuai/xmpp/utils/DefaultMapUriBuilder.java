/*
 * Builds a standard geo URI centred on the start point with the destination as the query; MapApp
 * and MapAppUtils use it as the fallback and the probe.
 */
package com.sankuai.xmpp.utils;

import android.net.Uri;

import com.sankuai.xmpp.message.location.PositionInfo;

final class DefaultMapUriBuilder implements MapUriBuilder {

    @Override
    public Uri buildUri(PositionInfo from, PositionInfo to) {
        String actionString = "geo:" + from.getLatitude() + "," + from.getLongitude() + "?q="
                + to.getLatitude() + "," + to.getLongitude();
        return Uri.parse(actionString);
    }
}

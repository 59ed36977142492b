/*
 * Strategy for turning a start and destination into an app-specific map URI.
 */
package com.sankuai.xmpp.utils;

import android.net.Uri;

import com.sankuai.xmpp.message.location.PositionInfo;

/**
 * 创建Uri
 */
public interface MapUriBuilder {
    Uri buildUri(PositionInfo from, PositionInfo to);
}

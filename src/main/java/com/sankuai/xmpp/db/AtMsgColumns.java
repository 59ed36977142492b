/*
 * Declares the content URI for the at_msg table, under the shared base URI.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface AtMsgColumns extends BaseColumns {
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "at_msg");
}

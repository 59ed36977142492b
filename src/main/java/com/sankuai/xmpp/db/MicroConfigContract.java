/*
 * Holds the content URI of micro_config as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MicroConfigContract extends BaseColumns {
    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "micro_config");
}

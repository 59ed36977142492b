/*
 * Holds the content URI of micro_market as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MicroMarketContract extends BaseColumns{
     Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "micro_market");

}

/*
 * Holds the org_node content URI as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface OrgNodeContract extends BaseColumns {

    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "org_node");
}

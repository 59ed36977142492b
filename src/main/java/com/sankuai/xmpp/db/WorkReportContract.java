/*
 * Holds the work_report content URI as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface WorkReportContract extends BaseColumns {

    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "work_report");
}

package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface CalendarSettingsColumns extends BaseColumns {

    /**
     * Path matches code 20001; insert and bulkInsert notify this URI.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "calendar_settings");
}

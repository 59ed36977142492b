package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ChatSettingsColumns extends BaseColumns {

    /**
     * Path matches code 30001; insert and bulkInsert notify this URI.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "chat_settings");
}

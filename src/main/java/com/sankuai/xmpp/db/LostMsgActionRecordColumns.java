package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface LostMsgActionRecordColumns extends BaseColumns {

    /**
     * Path must equal the registered table path for code 40000.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "lost_msg_action_record_new");
}

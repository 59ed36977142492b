/*
 * Plain data carried from a broadcast or parsed push JSON into PushNotifier; chatId keys its
 * pending entry.
 */
package com.sankuai.xmpp.push;

import android.net.Uri;

public class PushPayload {
    public String title;
    public String content;
    public String ticker;
    public int badge;
    public long timestamp;
    public String chatId;
    public Uri uri;
    public int type;
    public String avatar;
}

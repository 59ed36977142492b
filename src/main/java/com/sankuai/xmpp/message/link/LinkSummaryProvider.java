package com.sankuai.xmpp.message.link;

import android.content.Context;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;
import unnamed.NumberedBody;

/**
 * Builds a summary from a multi-link body. The text is the first title found in its JSON array.
 */
public class LinkSummaryProvider extends ItemDescriptor {
    public LinkSummaryProvider() {
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        // With no RecentChat the display text is empty.
        return recentChat != null ? getFullText(recentChat.getPayload()): "";
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.chat_msg_color_primary);
    }

    @Override
    public CharSequence getFullText(MessageBody2 messageBody) {
        // The cast sits outside extractTitle's try block. Any non-NumberedBody payload throws
        // ClassCastException here.
        return messageBody != null ? extractTitle((NumberedBody)messageBody) : "";
    }

    // Returns the first title found in the JSON array of links, or "" if none or unparsable
    private String extractTitle(NumberedBody linksBody) {
        String title = "";
        if(null != linksBody) {
            String content = linksBody.content;
            try {
                JSONArray links = new JSONArray(content);
                for(int i = 0; i < links.length(); ++i) {
                    // Each element is re-parsed from its string form. A non-object element throws
                    // and aborts the whole scan, even if a later element has a title.
                    JSONObject link = new JSONObject(links.get(i).toString());
                    if(link.has("title")){
                        // The first element with a title key wins. For example,
                        // [{"url":"a"},{"title":"T"}] yields "T" after normalizing.
                        return StringUtils.normalize(link.getString("title"));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return title;
    }
}

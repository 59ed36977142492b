/*
 * Builds the preview and full text for link messages as a fixed prefix followed by the link body's
 * title. The same concatenation serves both the recent-chat display and getFullText, and previews
 * use the primary chat message color.
 */
package com.sankuai.xmpp.message.link;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.LinkBody;
import unnamed.MessageBody2;

public class PrefixedLinkSummaryProvider extends ItemDescriptor {
    private final String prefix;

    public PrefixedLinkSummaryProvider(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        // With no RecentChat only the bare prefix is shown.
        return recentChat != null ? getFullText(recentChat.getPayload()): prefix;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.chat_msg_color_primary);
    }

    @Override
    public CharSequence getFullText(MessageBody2 messageBody) {
        // A null body yields the prefix alone, while any body that is not a LinkBody throws
        // ClassCastException.
        return prefix + (messageBody != null ? ((LinkBody)messageBody).title : "");
    }
}

package com.sankuai.xmpp.message.location;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

/**
 * Returns the same fixed text for every location message. The message body and RecentChat are
 * ignored.
 */
public class LocationTextProvider extends ItemDescriptor {
    private final String text;
    public LocationTextProvider(String text) {
        this.text = text;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        return text;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.chat_msg_color_primary);
    }

    @Override
    public CharSequence getFullText(MessageBody2 messageBody) {
        // The body is ignored, so the full text always equals the display text.
        return text;
    }
}

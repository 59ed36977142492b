/*
 * Describes a big-smiley message by a fixed name given at construction, returning it as display,
 * full and summary text and colouring the preview with a resource colour.
 */
package com.sankuai.xmpp.message.bigsmiley;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

public class BigSmileyTextProvider extends ItemDescriptor {
    /**
     * Returned unchanged for every message and recent chat, so one instance gives the same text
     * wherever it is used.
     */
    private final String text;

    public BigSmileyTextProvider(String name) {
        text = name;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        return text;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.mtalk_common_background);
    }

    @Override
    public CharSequence getFullText(MessageBody2 messageBody) {
        return text;
    }

    @Override
    public CharSequence getSummary(MessageBody2 messageBody) {
        return getFullText(messageBody);
    }
}

/*
 * Supplies one fixed summary text for video messages, both in recent-chat previews and as full
 * text, with a fixed preview colour.
 */
package com.sankuai.xmpp.message.video;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.MessageBody2;
import unnamed.ItemDescriptor;

/**
 * Every method ignores its message or chat argument and returns the constructor's text.
 */
public class VideoSummaryProvider extends ItemDescriptor {

    private final String summaryText;

    public VideoSummaryProvider(String s) {
        summaryText = s;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        return summaryText;
    }

    @Override
    public CharSequence getFullText(MessageBody2 msg) {
        return summaryText;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.ci_phone);
    }
}

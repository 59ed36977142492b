package com.sankuai.xmpp.message.unknow;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

/**
 * Display text and full text are both the constructor string; the RecentChat and body arguments
 * are ignored.
 */
public class UnknownSummaryProvider extends ItemDescriptor{

    private final String text;

    public UnknownSummaryProvider(String body) {
        this.text = body;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat first) {
        return text;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat first) {
        return context.getResources().getColor(R.color.chat_online);
    }

    @Override
    public CharSequence getFullText(MessageBody2 params) {
        return text;
    }
}

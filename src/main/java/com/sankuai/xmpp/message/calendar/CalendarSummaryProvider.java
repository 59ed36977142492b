/*
 * Shows the fixed label passed to the constructor as both the preview text and the full text of
 * calendar messages in the recent-chat list, colored with the calendar preview color; the chat and
 * body arguments are ignored.
 */
package com.sankuai.xmpp.message.calendar;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

public class CalendarSummaryProvider extends ItemDescriptor{

    private final String label;

    public CalendarSummaryProvider(String label) {
        this.label = label;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        return label;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        return context.getResources().getColor(R.color.recent_action_calendar_color);
    }

    @Override
    public CharSequence getFullText(MessageBody2 body) {
        return label;
    }

}

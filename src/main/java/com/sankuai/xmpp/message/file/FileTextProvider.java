/*
 * Builds the recent-chat preview text for file messages: the fixed prefix followed by the
 * FileBody's name, drawn in gray.
 */
package com.sankuai.xmpp.message.file;

import android.content.Context;

import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.FileBody;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;

public class FileTextProvider extends ItemDescriptor {

    private final String prefix;

    public FileTextProvider(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat recentChat) {
        // Without an RecentChat only the bare prefix is returned.
        return recentChat != null ?getFullText(recentChat.getPayload()).toString() : prefix;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat recentChat) {
        // The color is the Gray resource whatever the chat.
        return context.getResources().getColor(R.color.Gray);
    }

    @Override
    public CharSequence getFullText(MessageBody2 body) {
        // A null body gives the bare prefix; otherwise the prefix "P" and the name "a.pdf" give
        // "Pa.pdf". The cast means any other body type throws.
        return body != null ? prefix + ((FileBody)body).name:prefix;
    }
}

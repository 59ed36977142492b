/*
 * Supplies the recent-chat preview for a voice message: one fixed text serves as both preview and
 * full text, and a color marks incoming voices that have not been played or read. Direction comes
 * from comparing the session's sender (or, in a pubchat, the public sender) with the current
 * user's id.
 */
package com.sankuai.xmpp.message.voice;

import android.content.Context;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;

import unnamed.RecentChat;
import unnamed.CallDirection;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;
import unnamed.MessageState;

public class VoiceMessageTextProvider extends ItemDescriptor {
    private final String text;

    public VoiceMessageTextProvider(String text) {
        this.text = text;
    }

    @Override
    public CharSequence getDisplayText(final Context context, final RecentChat item) {
        return text;
    }

    @Override
    public int getPreviewTextColor(Context context, final RecentChat item) {
        final MessageState state = item.getState();
        // Outgoing messages and incoming ones already played or read share one color; only
        // unplayed, unread incoming voices get the other color.
        return getDirection(item.getSessionKey()) == CallDirection.DIRECTION_OUT
                ? context.getResources().getColor(R.color.douliao_android_7_45bbd6)
                : (state != MessageState.STATE_VOICE_PLAYED && state != MessageState.STATE_READ)
                ? context.getResources().getColor(R.color.douliao_android_9_696c71)
                : context.getResources().getColor(R.color.douliao_android_7_45bbd6);
    }

    @Override
    public CharSequence getFullText(MessageBody2 body) {
        return text;
    }

    private CallDirection getDirection(ChatSession session) {
        // Pubchat sessions compare the public sender id; all other chat types compare the sender
        // id.
        if ((session.getChatType() != ChatType.pubchat ? session.getSenderId() : session.getPubSenderId()) == DxContext.getInstance().getUid()) {
            return CallDirection.DIRECTION_OUT;
        } else {
            return CallDirection.DIRECTION_IN;
        }
    }
}

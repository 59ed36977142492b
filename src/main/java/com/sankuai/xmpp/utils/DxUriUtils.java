package com.sankuai.xmpp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.PubChatActivity;

import unnamed.ChatSession;
import unnamed.ChatType;

/**
 * The app's own links (scheme "chatapp"): a chat link names the kind of chat, its id and, for a
 * public account, the peer; a profile link names the user by "uid".
 */
public class DxUriUtils {
    private static final String SCHEME = "chatapp";
    private static final String HOST = "www.chat.example";

    /**
     * For example chatapp://www.chat.example/chat?type=groupchat&chatId=42&pubId=0.
     */
    public static Uri buildUri(ChatType chatType, long chatId, long pubId) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path("chat")
                .appendQueryParameter("type", chatType.name())
                .appendQueryParameter("chatId", String.valueOf(chatId))
                .appendQueryParameter("pubId", String.valueOf(pubId))
                .build();
    }

    /**
     * Opens the chat that a chat link names.
     */
    public static void openUri(Activity activity, Uri uri) {
        ChatType chatType = ChatType.valueOf(uri.getQueryParameter("type"));
        long chatId = Long.parseLong(uri.getQueryParameter("chatId"));
        String pubId = uri.getQueryParameter("pubId");
        long peerUid = pubId == null ? 0L : Long.parseLong(pubId);
        Class<?> screen;
        if (chatType == ChatType.groupchat) {
            screen = MUChatActivity.class;
        } else if (chatType == ChatType.pubchat) {
            screen = PubChatActivity.class;
        } else {
            screen = ChatActivity.class;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("dxId", new ChatSession(chatId, peerUid, 0L, chatType, (short) 0));
        activity.startActivity(intent);
    }

    /**
     * Opens the profile of the user that a profile link names; the profile reads its "uid".
     */
    public static void openProfileUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}

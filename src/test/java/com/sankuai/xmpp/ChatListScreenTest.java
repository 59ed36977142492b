package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;
import unnamed.ChatListItem;

/**
 * The chat list from the start: a message sent while the user was away arrives by the
 * offline sync after login and lists its chat with one unread; one that arrives on the link raises
 * the count; a voice that ends the chat, played in the chat, stays listed and shows played; the
 * row's long-press menu deletes the chat, here and at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListScreenTest {

    @Test
    public void awayAndOnlineMessagesListTheChatAndItIsDeleted() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            peer.sendText(1001L, "are you there?");
            peer.next(26279938); // the server took it while 1001 is away

            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ListView list = (ListView) main.findViewById(android.R.id.list);
            Device.waitFor("the chat listed by the offline sync with one unread (content.unreadCount)",
                    () -> row(list, 1002L) != null && row(list, 1002L).content.unreadCount == 1);
            ChatListItem chat = row(list, 1002L);
            assertTrue(texts(list, chat).contains("are you there?"));

            peer.sendText(1001L, "hello again");
            Device.waitFor("the online message counted", () -> row(list, 1002L).content.unreadCount == 2);
            assertTrue(texts(list, row(list, 1002L)).contains("hello again"));

            unnamed.PimAudioInfo audio = new unnamed.PimAudioInfo();
            audio.url = peer.upload(standIn, "/xs/audio/v1/", "hi.amr", "#!AMR\n".getBytes()).get("url").getAsString();
            audio.duration = 2;
            audio.stamp = System.currentTimeMillis();
            audio.token = "";
            String voice = peer.send(1001L, 2, audio.marshall());
            Device.waitFor("the voice listed", () -> voice.equals(row(list, 1002L).content.msgUuid));
            ChatActivity talk = PeerPhone.openChat(1002L);
            Device.waitFor("the voice in the chat", () -> PeerPhone.shows(talk, voice));
            // what the chat's voice playback posts once the voice starts
            // (VoiceMessageFragment.postBackgroundPlay)
            unnamed.VoiceStateRequest played = new unnamed.VoiceStateRequest();
            played.text = voice;
            played.chatType = unnamed.ChatType.chat;
            roboguice.RoboGuice.getInjector(talk).getInstance(unnamed.AsyncEventBus.class).post(played);
            Device.waitFor("the played voice still listed, shown played",
                    () -> row(list, 1002L) != null && row(list, 1002L).content.state == unnamed.MessageState.STATE_VOICE_PLAYED);
            talk.finish();
            Device.run();

            int position = rowIndex(list, 1002L) + list.getHeaderViewsCount();
            list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
            Dialog menu = ShadowDialog.getLatestDialog();
            assertNotNull(menu);
            ListView items = (ListView) ((android.app.AlertDialog) menu).getListView();
            int delete = -1;
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (main.getString(R.string.chat_list_delete).equals(String.valueOf(items.getAdapter().getItem(i)))) {
                    delete = i;
                }
            }
            shadowOf(items).performItemClick(delete);
            Device.waitFor("the chat gone from the list", () -> row(list, 1002L) == null);
        }
    }

    private static ChatListItem row(ListView list, long chatId) {
        int i = rowIndex(list, chatId);
        return i < 0 ? null : (ChatListItem) list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    private static int rowIndex(ListView list, long chatId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatListItem && ((ChatListItem) item).session.getChatId() == chatId) {
                return i - list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    private static List<String> texts(ListView list, ChatListItem item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                return texts(adapter.getView(i, null, list));
            }
        }
        return new ArrayList<String>();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

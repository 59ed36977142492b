package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;
import unnamed.AsyncEventBus;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ListResult;
import unnamed.MainThreadEventBus;
import unnamed.ResultStatus2;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.OnBusEvent;
import unnamed.TextSpan;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.WifiNetworkInfo.class)
public class ChatActivityTest {

    /** The program starts on a Wi-Fi network, whose type the device names "WIFI". */
    @Implements(NetworkInfo.class)
    public static class WifiNetworkInfo extends ShadowNetworkInfo {
        @Implementation
        protected String getTypeName() {
            return "WIFI";
        }
    }

    /** Collects what the chat screen posts to the background bus. */
    public static class Outbox {
        final List<ItemByTime> sent = new CopyOnWriteArrayList<ItemByTime>();
        final CountDownLatch flushed = new CountDownLatch(1);

        @OnBusEvent
        public void onSend(ItemByTime item) {
            sent.add(item);
        }

        @OnBusEvent
        public void onFlush(Outbox marker) {
            flushed.countDown();
        }
    }

    private ChatActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("dxId", new ChatSession(42L, 0, 0, ChatType.chat, (short) 1));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private Outbox sendTyped(ChatActivity activity, String text) throws InterruptedException {
        AsyncEventBus bus = RoboGuice.getInjector(activity).getInstance(AsyncEventBus.class);
        Outbox outbox = new Outbox();
        bus.register(outbox);
        ((EditText) activity.findViewById(R.id.edit)).setText(text);
        activity.findViewById(R.id.send).performClick();
        bus.post(outbox);
        assertTrue(outbox.flushed.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        return outbox;
    }

    @Test
    public void openedChatShowsItsHistory() {
        ChatActivity activity = openChat();
        ChatMessage message = new ChatMessage();
        message.setId(new ChatSession(42L, 0, 0, ChatType.chat, (short) 1));
        message.setUuid("m1");
        message.setDirection(1);
        message.setTimestamp(1000L);
        TextSpan body = new TextSpan();
        body.text = "hi there";
        message.setBody(body);
        ListResult history = new ListResult();
        history.status = ResultStatus2.SUCESS;
        history.members = new ArrayList<ChatMessage>();
        history.members.add(message);

        RoboGuice.getInjector(activity).getInstance(MainThreadEventBus.class).post(history);
        ShadowLooper.idleMainLooper();

        MessageListFragment list = activity.getMessageListFragment();
        assertEquals(1, list.getMessageAdapter().getCount());
        assertEquals("m1", list.getMessageAdapter().getMessages().get(0).getUuid());
    }

    @Test
    public void typedTextIsSentToTheChatAsATextMessage() throws Exception {
        ChatActivity activity = openChat();
        Outbox outbox = sendTyped(activity, "hello");

        assertEquals(1, outbox.sent.size());
        assertEquals(42L, outbox.sent.get(0).entry.getId().getChatId());
        assertEquals("hello", ((TextSpan) outbox.sent.get(0).entry.getBody()).text);
        assertEquals("", ((EditText) activity.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ChatActivity activity = openChat();
        Outbox outbox = sendTyped(activity, "  \n ");

        assertEquals(0, outbox.sent.size());
        assertEquals(activity.getString(R.string.ui_dialog_send_unalloed), ShadowToast.getTextOfLatestToast());
    }
}

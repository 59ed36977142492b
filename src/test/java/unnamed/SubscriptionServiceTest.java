package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.NetworkTypeNameShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import standin.StandIn;

/**
 * The public-account job from the start: the user follows a public account as its profile screen
 * asks, and a text sent in its chat, as the input panel sends it, reaches the server over the IM
 * link and is acknowledged there (the stored message gets the server's id), and the chat's history
 * pulled from the server holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class SubscriptionServiceTest {

    /** Stands where the public-account profile screen subscribes. */
    public static class PubProfileScreen {
        final List<SubscriptionChangeResult> results = new ArrayList<SubscriptionChangeResult>();

        @Subscribe
        public void onSubscriptionChanged(SubscriptionChangeResult result) {
            results.add(result);
        }
    }

    @Test
    public void followedAccountGetsAMessage() throws Exception {
        StandIn standIn = MucControllerTest.loggedIn(1001);
        Application app = RuntimeEnvironment.getApplication();
        PubProfileScreen screen = new PubProfileScreen();
        RoboGuice.getInjector(app).getInstance(MainThreadEventBus.class).register(screen);
        AsyncEventBus background = RoboGuice.getInjector(app).getInstance(AsyncEventBus.class);

        SubscriptionChangeRequest follow = new SubscriptionChangeRequest();
        follow.uid = 2001;
        follow.subscribe = true;
        background.post(follow);
        Device.waitFor("the follow", () -> !screen.results.isEmpty());
        assertEquals(2001L, screen.results.get(0).uid);
        assertTrue(screen.results.get(0).subscribe);
        assertEquals(ResultStatus.SUCCESS, screen.results.get(0).status);

        // What PubProfileActivity.openChat opens, and the input panel's send.
        ChatSession session = new ChatSession(2001L, 0L, 0L, ChatType.pubchat, (short) 1);
        session.setCategory(3);
        ChatMessage message = new ChatMessage();
        message.setId(session);
        message.setDirection(1);
        TextSpan text = new TextSpan();
        text.text = "电脑开不了机";
        message.setBody(text);
        ItemByTime send = new ItemByTime();
        send.entry = message;
        background.post(send);

        Device.waitFor("the server's acknowledgement", () -> {
            android.database.sqlite.SQLiteDatabase db = DBService3.getInstance().database;
            if (db == null || !db.isOpen()) {
                return false;
            }
            android.database.Cursor c = db.rawQuery(
                    "select msgid from pub_msg_info where pubUid=?", new String[] {"2001"});
            boolean acknowledged = c.moveToFirst() && c.getLong(0) > 0;
            c.close();
            return acknowledged;
        });

        // The chat's history, pulled afresh from the server, holds the message as sent.
        final List<HistoryMsgResult> pages = new ArrayList<HistoryMsgResult>();
        EventBus.getInstance().register(new Object() {
            @Subscribe
            public void onPage(HistoryMsgResult page) {
                pages.add(page);
            }
        });
        DBService3.getInstance().getMsgDao().removeMsg(2001L, 0L);
        RoboGuice.getInjector(app).getInstance(SdkManager.class).getPublicChatController()
                .loadMessages(2001L, 0L, 0L, 20);
        Device.waitFor("the history", () -> !pages.isEmpty());
        assertEquals(0, pages.get(0).code);
        assertEquals(1, pages.get(0).messages.size());
        assertEquals("电脑开不了机", ((PubFileInfo) pages.get(0).messages.get(0).body).text);
    }
}

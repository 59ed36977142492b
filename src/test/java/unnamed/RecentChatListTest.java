package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.sankuai.xmpp.DxContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list job of RecentChatController for public-account chats: the list the chat list
 * screen asks for holds the stored chat with its unread count, and marking it read from the list
 * clears that count in the public-account store and keeps the chat's messages; playing the chat's
 * last message, a voice, shows it played in the list and keeps it so in the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentChatListTest {
    private static final long ME = 1001L;
    private static final short APP = 1;
    private static final long ACCOUNT = 5005L;
    private static final long PEER = 6006L;

    /** Stands where ChatListFragment subscribes. */
    public static class Screen {
        final List<RecentListResult> lists = new ArrayList<RecentListResult>();
        final List<RecentChat> changes = new ArrayList<RecentChat>();

        @Subscribe
        public void onRecentChatListChange(RecentListResult result) {
            lists.add(result);
        }

        @Subscribe
        public void onChatListChanged(RecentChangeEvent event) {
            changes.addAll(event.items);
        }
    }

    @After
    public void closeStore() {
        PubDBService.releaseInstance();
    }

    @Test
    public void pubChatIsListedWithItsUnreadCountAndMarkedRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Offline, and no native libraries: nothing reaches a network or the meeting engine.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        SdkManager sdk = new SdkManager(context);
        MainThreadEventBus mainBus = new MainThreadEventBus();
        AsyncEventBus backgroundBus = new AsyncEventBus();
        RecentChatController controller = new RecentChatController(context, mainBus, backgroundBus, sdk);
        // what the injector hands the controller
        ReflectionHelpers.setField(controller, "contactsController",
                new RosterController(context, mainBus, backgroundBus, sdk));

        // the account's public-account store opens as on login, holding one chat with 3 unread
        PubMgr pub = ReflectionHelpers.getField(sdk.getPublicChatController(), "core");
        pub.setSession(ME, APP);
        PubChatListInfo chat = new PubChatListInfo();
        chat.pubUid = ACCOUNT;
        chat.peerUid = PEER;
        chat.fromUid = PEER;
        chat.sessionType = 2;
        chat.unread = 3;
        chat.cts = 1000L;
        chat.msgType = 1;
        chat.msgUuid = "pub-1";
        chat.content = "news";
        PubDBService.getInstance().getChatDao().addChat(chat);
        PubMsgInfo news = new PubMsgInfo();
        news.msgUuid = "pub-1";
        news.pubUid = ACCOUNT;
        news.peerUid = PEER;
        news.sender = PEER;
        news.sstamp = 1000L;
        news.msgType = 1;
        news.content = "news";
        PubDBService.getInstance().getMsgDao().addMsg(news);

        final Screen screen = new Screen();
        mainBus.register(screen);
        // as ChatListFragment.onStart asks for the list
        backgroundBus.post(new RecentChatListRequest());
        com.sankuai.xmpp.Device.waitFor("the controller's list", () -> !screen.lists.isEmpty());
        assertEquals(1, screen.lists.size());
        RecentChat row = null;
        for (RecentChat item : screen.lists.get(0).items) {
            if (item.getSessionKey().getChatType() == ChatType.pubchat
                    && item.getSessionKey().getId() == ACCOUNT) {
                row = item;
            }
        }
        assertNotNull(row);
        assertEquals(3, row.getUnreadCount());

        // "mark as read" on the row
        MarkRecentReadEvent read = new MarkRecentReadEvent();
        read.contacts = new ArrayList<ChatSession>();
        read.contacts.add(row.getSessionKey());
        backgroundBus.post(read);
        com.sankuai.xmpp.Device.waitFor("the row read", () -> PubDBService.getInstance().getChatDao().getChat(ACCOUNT, PEER).unread == 0);
        assertEquals(0, PubDBService.getInstance().getChatDao().getChat(ACCOUNT, PEER).unread);
        assertEquals(0, sdk.getPublicChatController().getUnreadMessageCount());
        assertNotNull(PubDBService.getInstance().getMsgDao().getMsg("pub-1"));

        // a voice arrives as the chat's last message and is played (SdkManager.playMedia)
        PubMsgInfo voice = new PubMsgInfo();
        voice.msgUuid = "pub-2";
        voice.pubUid = ACCOUNT;
        voice.peerUid = PEER;
        voice.sender = PEER;
        voice.sstamp = 2000L;
        voice.msgType = 2;
        voice.msgStatus = 7;
        voice.content = "/voice/pub-2.amr";
        PubDBService.getInstance().getMsgDao().addMsg(voice);
        chat.unread = 0;
        chat.cts = 2000L;
        chat.msgType = 2;
        chat.status = 7;
        chat.msgUuid = "pub-2";
        chat.content = "/voice/pub-2.amr";
        PubDBService.getInstance().getChatDao().addChat(chat);
        sdk.getPublicChatController().refreshMessage("pub-2");
        com.sankuai.xmpp.Device.waitFor("the list told the voice is played", () -> {
            for (RecentChat item : new ArrayList<RecentChat>(screen.changes)) {
                if ("pub-2".equals(item.getText()) && item.getState() == MessageState.STATE_VOICE_PLAYED) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(11, PubDBService.getInstance().getChatDao().getChat(ACCOUNT, PEER).status);
    }
}

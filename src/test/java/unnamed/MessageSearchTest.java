package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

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
 * The local message search: a search in one chat, dispatched to SearchService as the search
 * screen does it, finds the stored messages holding the word through the IM client and comes back
 * to the screen as that chat's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSearchTest {
    private static final long ME = 1001L;
    private static final long PEER = 2002L;
    private static final short APP = 1;

    /** Stands where the search screen subscribes. */
    public static class Screen {
        final List<ChatMemberList> lists = new ArrayList<ChatMemberList>();

        @Subscribe
        public void onMessagesFound(ChatMemberList result) {
            lists.add(result);
        }
    }

    @After
    public void closeDatabase() {
        DBService2.destroyInstance();
        PreferenceHelper.release();
    }

    private static MsgInfo received(String uuid, long sstamp, String text) {
        MsgInfo msg = new MsgInfo();
        msg.category = 1;
        msg.msgtype = 1;
        msg.msgUuid = uuid;
        msg.sender = PEER;
        msg.recver = ME;
        msg.slId = PEER;
        msg.peerAppid = APP;
        msg.sstamp = sstamp;
        msg.dir = 1;
        msg.msgStatus = 7;
        msg.content = text;
        return msg;
    }

    @Test
    public void wordInOneChatFindsItsMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Offline, and no native libraries: nothing reaches a network or the meeting engine.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        SdkManager sdk = new SdkManager(context);
        MainThreadEventBus mainBus = new MainThreadEventBus();
        AsyncEventBus backgroundBus = new AsyncEventBus();
        new SearchService(context, mainBus, backgroundBus, sdk);

        // the account's IM database with three messages of the chat
        PreferenceHelper.getInstance().save(context, ME, APP);
        DBService2.getInstance().setContext(context);
        DBService2.getInstance().createDatabase(ME, APP);
        new SendC2CMsgTask(received("uuid-1", 1000L, "lunch at noon?")).run();
        new SendC2CMsgTask(received("uuid-2", 2000L, "yes")).run();
        new SendC2CMsgTask(received("uuid-3", 3000L, "Lunch was good")).run();

        Screen screen = new Screen();
        mainBus.register(screen);
        SearchQuery query = new SearchQuery("lunch");
        query.addCategory(SearchCategory.MSG);
        query.message = new ChatIdentity();
        query.message.chatType = ChatType.chat;
        query.message.xId = PEER;
        backgroundBus.post(query);

        long end = System.currentTimeMillis() + 10000;
        while (screen.lists.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.lists.size());
        ChatMemberList found = screen.lists.get(0);
        assertEquals(ChatType.chat, found.chatType);
        assertEquals("lunch", found.chatId);
        assertEquals(2, found.members.size());
        // newest first
        assertEquals("uuid-3", found.members.get(0).getUuid());
        assertEquals("uuid-1", found.members.get(1).getUuid());
    }
}

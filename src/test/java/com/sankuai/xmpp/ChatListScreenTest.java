package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;
import unnamed.ApiEnvironment;
import unnamed.ChatListInfo2;
import unnamed.DBService3;
import unnamed.MainPagerAdapter;
import unnamed.RecentChatController;
import unnamed.SdkManager;

/**
 * The chat list screen: the main screen's first tab, made by its pager adapter, opens and shows
 * the stored chats that the recent chat controller lists. The start steps it needs are those of
 * DxApplication.onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListScreenTest {
    private static final long ME = 1001L;
    private static final short APP = 1;

    @After
    public void closeStore() {
        DBService3.releaseInstance();
    }

    @Test
    public void firstTabListsTheStoredChats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, and no native libraries: nothing reaches a network or the meeting engine.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(app);
        // as DxApplication sets it before the first injection
        RoboGuice.setUseAnnotationDatabases(false);
        ApiEnvironment.setEnvironment("release");
        Fresco.initialize(app);
        // the controller as DxService holds it, on the injector's SdkManager
        RoboGuice.getInjector(app).getInstance(RecentChatController.class);
        SdkManager sdk = RoboGuice.getInjector(app).getInstance(SdkManager.class);

        // the account's public-account store opens as on login, holding two chats
        Object pub = ReflectionHelpers.getField(sdk.getPublicChatController(), "core");
        ReflectionHelpers.callInstanceMethod(pub, "setSession",
                ReflectionHelpers.ClassParameter.from(long.class, ME),
                ReflectionHelpers.ClassParameter.from(short.class, APP));
        for (int i = 1; i <= 2; i++) {
            ChatListInfo2 chat = new ChatListInfo2();
            chat.pubUid = 5000L + i;
            chat.peerUid = 6006L;
            chat.fromUid = 6006L;
            chat.sessionType = 2;
            chat.unread = i;
            chat.cts = 1000L * i;
            chat.msgType = 1;
            chat.msgUuid = "pub-" + i;
            chat.content = "news " + i;
            DBService3.getInstance().getChatDao().addChat(chat);
        }

        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        Fragment tab = new MainPagerAdapter(host.getSupportFragmentManager()).getItem(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // newest first, each row titled with its account (no names are stored)
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("5002"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("5001"));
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

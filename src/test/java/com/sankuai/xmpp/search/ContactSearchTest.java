package com.sankuai.xmpp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.inject.Injector;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.ProviderFirstApplication;
import com.sankuai.xmpp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

import roboguice.RoboGuice;
import unnamed.SdkManager;
import unnamed.UInfoEntry;
import unnamed.UInfoItem;
import unnamed.UInfoManager;

/**
 * The contact search: a user info stored the way the roster stores a fetched one (with its pinyin
 * search text) is found by the pinyin initials of the name typed into the search screen, through
 * the search service that the screen injects, and is listed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProviderFirstApplication.class, shadows = NetworkTypeNameShadow.class)
public class ContactSearchTest {
    private static final long ME = 5151L;
    private static final long CONTACT = 7070L;

    private UInfoEntry roster;

    @After
    public void logOut() {
        if (roster != null) {
            roster.clear();
        }
    }

    @Test
    public void contactIsFoundByPinyinInitials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = RoboGuice.getInjector(app);
        SdkManager sdk = injector.getInstance(SdkManager.class);

        // the account's user database, and a contact's info as a user-info query brings it
        roster = sdk.getRosterController();
        roster.login(ME);
        UInfoItem contact = new UInfoItem();
        contact.uid = CONTACT;
        contact.nick = "张伟";
        contact.passport = "zhangwei@example.com";
        HashMap<Long, UInfoItem> infos = new HashMap<Long, UInfoItem>();
        infos.put(CONTACT, contact);
        UInfoManager manager = ReflectionHelpers.getField(roster, "uinfoManager");
        manager.onUInfoRes(0, infos, false);

        // typed into the search screen, which waits 600 ms after the last key
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.searchInput)).setText("zw");
        ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();

        SearchItem listed = null;
        long end = System.currentTimeMillis() + 10000;
        while (listed == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItem(i) instanceof SearchItem) {
                    listed = (SearchItem) list.getItem(i);
                }
            }
        }
        assertNotNull(listed);
        assertEquals(CONTACT, listed.mainId);
        assertEquals("张伟", listed.name);
    }
}

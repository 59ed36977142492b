package com.sankuai.xmpp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.inject.Injector;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.ProviderFirstApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;
import unnamed.AsyncEventBus;
import unnamed.EventSubscriber;
import unnamed.MainThreadEventBus;
import unnamed.SdkManager;
import unnamed.SearchCategory;
import unnamed.SearchQuery;
import unnamed.SearchResults;
import unnamed.SearchService;
import unnamed.UInfoEntry;
import unnamed.UInfoItem;
import unnamed.UInfoManager;

/**
 * The contact search: a user info stored the way the roster stores a fetched one (with its pinyin
 * search text) is found by the pinyin initials of the name, through the search service that the
 * search screen injects, and comes back to the screen on the main bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProviderFirstApplication.class, shadows = NetworkTypeNameShadow.class)
public class ContactSearchTest {
    private static final long ME = 5151L;
    private static final long CONTACT = 7070L;

    private UInfoEntry roster;

    /** Stands where the search screen subscribes. */
    public static class Screen {
        final List<SearchResults> results = new ArrayList<SearchResults>();

        @EventSubscriber
        public void onSearchedResponse(SearchResults found) {
            results.add(found);
        }
    }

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
        // the service SearchActivity injects
        injector.getInstance(SearchService.class);
        MainThreadEventBus mainBus = injector.getInstance(MainThreadEventBus.class);
        AsyncEventBus backgroundBus = injector.getInstance(AsyncEventBus.class);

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

        Screen screen = new Screen();
        mainBus.register(screen);
        SearchQuery query = new SearchQuery("zw");
        query.addCategory(SearchCategory.USER);
        backgroundBus.post(query);

        long end = System.currentTimeMillis() + 10000;
        while (screen.results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mainBus.unregister(screen);
        assertEquals(1, screen.results.size());
        SearchResults found = screen.results.get(0);
        assertEquals("zw", found.query);
        assertNotNull(found.results);
        assertEquals(1, found.results.size());
        assertEquals(CONTACT, found.results.get(0).uid);
        assertEquals(SearchCategory.USER, found.results.get(0).category);
        assertEquals("张伟", found.results.get(0).name);
    }
}

package com.sankuai.xmpp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Search from the start: the contacts tab's search box opens the search screen, whose
 * typed word goes to the server's person search; the seed colleague and the public account that
 * hold it are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    @Test
    public void typedWordFindsTheColleagueAndThePublicAccount() throws Exception {
        StandIn standIn = Device.standIn();
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        Device.run();
        main.findViewById(R.id.search_text).performClick();
        SearchActivity search = (SearchActivity) Device.next();

        // typed into the search screen, which waits 600 ms after the last key
        ((EditText) search.findViewById(R.id.searchInput)).setText("李");
        ListAdapter list = ((ListView) search.findViewById(android.R.id.list)).getAdapter();
        Device.waitFor("the colleague listed", () -> hit(list, 1002L) != null);
        assertEquals("李娜", hit(list, 1002L).name);

        ((EditText) search.findViewById(R.id.searchInput)).setText("新闻");
        Device.waitFor("the public account listed", () -> hit(list, 2001L) != null);
        assertNotNull(hit(list, 2001L));
        assertEquals("公司新闻", hit(list, 2001L).name);
    }

    private static SearchItem hit(ListAdapter list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof SearchItem && ((SearchItem) list.getItem(i)).mainId == id) {
                return (SearchItem) list.getItem(i);
            }
        }
        return null;
    }
}

package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import roboguice.RoboGuice;
import standin.StandIn;
import unnamed.AsyncEventBus;
import unnamed.ItemByTime;
import unnamed.LinkBody;

/**
 * Links, from a chat: a colleague's link message opens its page in the app's web view, and the
 * page's call of the JS bridge for authorisation is answered from the token check: refused for an
 * expired token, granted for a good one. A link that another app shares goes, with its page's title, to the
 * chat picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJobTest {

    /** What the page's own server hands the page: a JS SDK token, good for seconds. */
    private static String pageToken(StandIn standIn, int seconds) throws Exception {
        String reply = new String(new URL(standIn.baseUrl() + "/oauth/jssdk/token?appKey=home&seconds=" + seconds)
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** lina sends a link; the chat, opened from the list, shows it and a tap opens its page. */
    private static WebViewActivity openLinkFromChat(StandIn standIn, PeerPhone lina) throws Exception {
        android.widget.ListView chats = (android.widget.ListView) PeerPhone.startLoggedIn(standIn, 1001L)
                .findViewById(android.R.id.list);
        unnamed.PimLinkInfo link = new unnamed.PimLinkInfo();
        link.title = "公司主页";
        link.image = "";
        link.content = "公司的新闻与通知";
        link.link = standIn.baseUrl() + "/web/home.html";
        String uuid = lina.send(1001L, 6, link.marshall());
        ChatActivity chat = ChatActivityTest.openFromList(chats, 1002L);
        Device.waitFor("the link in the chat", () -> PeerPhone.shows(chat, uuid));

        MessageListFragment list = chat.getMessageListFragment();
        int at = -1;
        for (int i = 0; i < list.getMessageAdapter().getCount(); i++) {
            if (uuid.equals(list.getMessageAdapter().getMessages().get(i).getUuid())) {
                at = i;
            }
        }
        View row = list.getMessageAdapter().getView(at, null, (android.view.ViewGroup) list.getView());
        ArrayList<View> found = new ArrayList<View>();
        row.findViewsWithText(found, "公司主页", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        WebViewActivity web = (WebViewActivity) Device.next();
        assertEquals(link.link, shadowOf(web.getWebView()).getLastLoadedUrl());
        return web;
    }

    /** The page, as its script does, navigates to the bridge's auth link; the answer comes as a call of cb. */
    private static String authorise(WebViewActivity web, String token, String cb) throws Exception {
        final WebView view = web.getWebView();
        String call = "mtxm://auth?appId=home&token=" + token + "&cb=" + cb;
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, call));
        Device.waitFor("the bridge's answer", () -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:" + cb));
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void linkFromChatOpensItsPageWhoseBridgeCallIsCheckedByToken() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            WebViewActivity web = openLinkFromChat(standIn, lina);
            assertEquals("javascript:onExpired({\"result\":0})", authorise(web, pageToken(standIn, 0), "onExpired"));
            assertEquals("javascript:onGood({\"result\":1})", authorise(web, pageToken(standIn, 7200), "onGood"));
        }
    }

    @Test
    public void linkSharedFromAnotherAppIsSentToThePickedChat() throws Exception {
        StandIn standIn = Device.standIn();
        PeerPhone.startLoggedIn(standIn, 1001L);
        String url = standIn.baseUrl() + "/web/home.html";

        // A browser shares the page's address.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(share);
        SelectPeersActivity select = (SelectPeersActivity) Device.next();
        select.getSelectedUids().add(1002L);
        select.onPeerChecked(1002L);
        select.findViewById(R.id.right_title).performClick();
        ChatActivity chat = (ChatActivity) Device.next();
        LocationJobTest.Outbox outbox = new LocationJobTest.Outbox();
        RoboGuice.getInjector(chat).getInstance(AsyncEventBus.class).register(outbox);

        ShareLinkDialogFragment dialog = (ShareLinkDialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("sharelink");
        // The page loader's web view names the page as it loads: the stand-in page's title.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        dialog.onTitleReceived(page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));
        Device.run();
        dialog.getView().findViewById(R.id.send).performClick();
        Device.waitFor("the link message", () -> !outbox.sent.isEmpty());

        ItemByTime sent = outbox.sent.get(0);
        assertEquals(1002L, sent.entry.getId().getChatId());
        assertEquals(6, sent.entry.getDirection());
        assertEquals(url, ((LinkBody) sent.entry.getBody()).link);
        assertEquals("公司主页", ((LinkBody) sent.entry.getBody()).title);
    }
}

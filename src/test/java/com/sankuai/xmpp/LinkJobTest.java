package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIn;
import unnamed.ChatListItem;
import unnamed.MessagePacketV1;
import unnamed.PimLinkInfo;

/**
 * Links, from the start: a colleague's link, in the chat opened from the list, opens its page in
 * the app's web view, named by the page's title; the page's call of the JS bridge for authorisation
 * is answered from the token check: refused for an expired token, granted for a good one; back in
 * the chat no "Please wait" stays. A link that another app shares goes, named by its page, to the
 * colleague picked from the recent chats, which list him once however many links he sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJobTest {

    /** What the page's own server hands the page: a JS SDK token, good for seconds. */
    private static String pageToken(StandIn standIn, int seconds) throws Exception {
        String reply = new String(new URL(standIn.baseUrl() + "/oauth/jssdk/token?appKey=home&seconds=" + seconds)
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** lina sends a link to the stand-in's home page, under its own title. */
    private static String sendLink(StandIn standIn, PeerPhone lina, String title) throws Exception {
        PimLinkInfo link = new PimLinkInfo();
        link.title = title;
        link.image = "";
        link.content = "公司的新闻与通知";
        link.link = standIn.baseUrl() + "/web/home.html";
        return lina.send(1001L, 6, link.marshall());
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
            ListView chats = (ListView) PeerPhone.startLoggedIn(standIn, 1001L).findViewById(android.R.id.list);
            String uuid = sendLink(standIn, lina, "本周新闻");
            ChatActivity chat = ChatActivityTest.openFromList(chats, 1002L);
            Device.waitFor("the link in the chat", () -> PeerPhone.shows(chat, uuid));

            PeerPhone.tap(chat, uuid);
            WebViewActivity web = (WebViewActivity) Device.next();
            assertEquals(standIn.baseUrl() + "/web/home.html", shadowOf(web.getWebView()).getLastLoadedUrl());
            TextView title = (TextView) web.findViewById(R.id.title_bar_title);
            Device.waitFor("the page's title", () -> "公司主页".equals(title.getText().toString()));
            assertEquals("javascript:onExpired({\"result\":0})", authorise(web, pageToken(standIn, 0), "onExpired"));
            assertEquals("javascript:onGood({\"result\":1})", authorise(web, pageToken(standIn, 7200), "onGood"));

            web.finish();
            assertSame(chat, Device.back());
            Device.waitFor("no 'Please wait' once the chat's history is in", () -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    /** A multi-link message whose first card has no link: a tap on a later card opens that card's page. */
    @Test
    public void laterCardOfAMultiLinkMessageOpensItsPage() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            unnamed.PimMultiLinkInfo links = new unnamed.PimMultiLinkInfo();
            links.num = 2;
            links.links = "[{\"title\":\"本周要闻\",\"content\":\"\"},{\"title\":\"公司新闻\",\"content\":\"公司的新闻与通知\","
                    + "\"link\":\"" + standIn.baseUrl() + "/web/home.html\"}]";
            String uuid = lina.send(1001L, 7, links.marshall());
            Device.waitFor("the links in the chat", () -> PeerPhone.shows(chat, uuid));

            card(chat, uuid, "公司新闻").performClick();
            Device.run();
            WebViewActivity web = (WebViewActivity) Device.next();
            assertEquals(standIn.baseUrl() + "/web/home.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        }
    }

    /** The card titled title in the multi-link message with uuid. */
    private static android.view.View card(ChatActivity chat, String uuid, String title) {
        android.view.ViewGroup list = (android.view.ViewGroup) chat.getMessageListFragment().getView();
        MessageListAdapter adapter = chat.getMessageListFragment().getMessageAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            if (row.getTag() instanceof unnamed.ChatMessage && uuid.equals(((unnamed.ChatMessage) row.getTag()).getUuid())) {
                java.util.ArrayList<android.view.View> named = new java.util.ArrayList<android.view.View>();
                row.findViewsWithText(named, title, android.view.View.FIND_VIEWS_WITH_TEXT);
                android.view.View card = named.get(0);
                while (!(card.getTag() instanceof unnamed.ChatKitStringHolder)) {
                    card = (android.view.View) card.getParent();
                }
                return card;
            }
        }
        throw new AssertionError("no card " + title + " in " + uuid);
    }

    @Test
    public void linkSharedFromAnotherAppIsSentToTheColleaguePickedFromRecentChats() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            sendLink(standIn, lina, "本周新闻");
            sendLink(standIn, lina, "上周新闻");
            PeerPhone.startLoggedIn(standIn, 1001L);
            String url = standIn.baseUrl() + "/web/home.html";

            // A browser shares the page's address; lina is among the recent chats, once.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RuntimeEnvironment.getApplication().startActivity(share);
            ListView recent = (ListView) Device.next().findViewById(android.R.id.list);
            int[] rows = {0};
            Device.waitFor("lina among the recent chats", () -> {
                rows[0] = 0;
                for (int i = 0; i < recent.getAdapter().getCount(); i++) {
                    Object item = recent.getAdapter().getItem(i);
                    if (item instanceof ChatListItem && ((ChatListItem) item).session.getChatId() == 1002L) {
                        rows[0]++;
                    }
                }
                return rows[0] > 0;
            });
            assertEquals(1, rows[0]);
            ChatActivity chat = ChatActivityTest.openFromList(recent, 1002L);

            // The share dialog names the link by its page's title and sends it.
            ShareLinkDialogFragment dialog = (ShareLinkDialogFragment) chat.getSupportFragmentManager()
                    .findFragmentByTag("sharelink");
            TextView title = (TextView) dialog.getView().findViewById(R.id.title);
            Device.waitFor("the page's title", () -> "公司主页".equals(title.getText().toString()));
            dialog.getView().findViewById(R.id.send).performClick();
            Device.run();

            MessagePacketV1 got = lina.nextMessage();
            assertEquals(1001L, got.getSender());
            assertEquals(6, got.getMsgType());
            PimLinkInfo link = new PimLinkInfo();
            link.unmarshall(got.getPayload());
            assertEquals(url, link.link);
            assertEquals("公司主页", link.title);
        }
    }

    /** The test's client logs off after it (PeerPhone.logOff says why). */
    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }
}

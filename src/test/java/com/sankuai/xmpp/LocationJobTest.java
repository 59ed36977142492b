package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.sankuai.xmpp.message.location.PositionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.RoboGuice;
import standin.StandIn;
import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.LocationBody;
import unnamed.MessagePacketV1;
import unnamed.OnBusEvent;

/**
 * Location, from a chat: the location plugin opens the map, which locates the device, names the
 * place through the locate service, and sends the picked place to the chat's peer. Without a fix the map
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    /** What the chat screen hands to the sender on the background bus. */
    public static class Outbox {
        final List<ItemByTime> sent = new CopyOnWriteArrayList<ItemByTime>();

        @OnBusEvent
        public void onSend(ItemByTime item) {
            sent.add(item);
        }
    }

    static ChatActivity chatWith(long uid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("dxId", new ChatSession(uid, 0, 0, ChatType.chat, (short) 1));
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return (ChatActivity) Device.next();
    }

    /** Opens the plugin panel and taps the cell that shows text. */
    static void tapPlugin(Activity chat, String text) {
        chat.findViewById(R.id.open_plugins).performClick();
        Device.run();
        List<View> found = new java.util.ArrayList<View>();
        chat.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text,
                View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no plugin " + text, !found.isEmpty());
        View cell = found.get(0);
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    private static LocationManager gps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    public void pickedPlaceIsNamedAndSentToTheChat() throws Exception {
        StandIn standIn = Device.standIn();
        PeerPhone.startLoggedIn(standIn, 1001L);
        PeerPhone lina = new PeerPhone(standIn, 1002L);
        ChatActivity chat = chatWith(1002L);
        Outbox outbox = new Outbox();
        RoboGuice.getInjector(chat).getInstance(AsyncEventBus.class).register(outbox);

        tapPlugin(chat, chat.getString(R.string.location));
        Intent asked = shadowOf(chat).peekNextStartedActivityForResult().intent;
        final LocationMapActivity map = (LocationMapActivity) Device.next();
        assertNotNull(map);

        // The device finds itself near the head office.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9960);
        fix.setLongitude(116.4800);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        Device.waitFor("the named place", () -> map.locationInfo != null);
        assertEquals("北京市北京市朝阳区望京东路 6 号", map.locationInfo.getName());

        map.findViewById(R.id.right_title).performClick();
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, result);
        Device.waitFor("the location message", () -> !outbox.sent.isEmpty());

        ItemByTime sent = outbox.sent.get(0);
        assertEquals(9, sent.entry.getDirection());
        assertEquals(1002L, sent.entry.getId().getChatId());
        LocationBody body = (LocationBody) sent.entry.getBody();
        assertEquals("北京市北京市朝阳区望京东路 6 号", body.name);
        // the first locator's fix: the raw one, or the one in the map's coordinates (GCJ-02, some
        // metres off)
        assertEquals(39.9960, body.latitude, 0.01);
        assertEquals(116.4800, body.longitude, 0.01);
        // and 1002 gets it
        MessagePacketV1 got = lina.nextMessage();
        lina.close();
        assertEquals(1001L, got.getSender());
        assertTrue(new String(got.getPayload(), java.nio.charset.StandardCharsets.UTF_8).contains("望京东路 6 号"));
    }

    @Test
    public void withoutAFixTheMapSaysSoAndPicksNothing() throws Exception {
        Device.standIn();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.startActivity(new Intent(app, LocationMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final LocationMapActivity map = (LocationMapActivity) Device.next();

        // The map gives up after 65 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertEquals(app.getString(R.string.map_locate_failed), ShadowToast.getTextOfLatestToast());
        assertNull(map.locationInfo);
        map.findViewById(R.id.right_title).performClick();
        assertTrue(!map.isFinishing());
        assertEquals(app.getString(R.string.nullLocationPickedNotification), ShadowToast.getTextOfLatestToast());
    }
}

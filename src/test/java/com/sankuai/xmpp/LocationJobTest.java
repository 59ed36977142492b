package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandIn;
import unnamed.ChatSession;
import unnamed.MessagePacketV1;

/**
 * Location, from the chat list: the chat that a colleague's message listed opens, its location
 * plugin opens the map, which locates the device, names the place through the locate service, and
 * sends the picked place to the peer; a second place, picked after the user moved, goes the same
 * way. Without a fix the map says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    private static LocationManager gps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** Picks the place where the device is (lat, lng) on the chat's location map and sends it. */
    private static void sendPlace(ChatActivity chat, double lat, double lng, String name) throws Exception {
        PeerPhone.tapPlugin(chat, chat.getString(R.string.location));
        LocationMapActivity map = (LocationMapActivity) Device.next();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        Device.waitFor("the named place", () -> map.locationInfo != null);
        assertEquals(name, map.locationInfo.getName());
        map.findViewById(R.id.right_title).performClick();
        assertSame(chat, Device.back());
    }

    private static void received(PeerPhone peer, String detail) throws Exception {
        MessagePacketV1 got = peer.nextMessage();
        assertEquals(1001L, got.getSender());
        assertTrue(new String(got.getPayload(), java.nio.charset.StandardCharsets.UTF_8).contains(detail));
    }

    @Test
    public void twoPickedPlacesAreNamedAndSentFromTheChatListsChat() throws Exception {
        StandIn standIn = Device.standIn();
        // a phone's screen is in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            lina.sendText(1001L, "你在哪？");
            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ListView list = (ListView) main.findViewById(android.R.id.list);
            Device.waitFor("the chat listed", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            int row = list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
            ChatActivity chat = (ChatActivity) Device.next();
            assertEquals(1002L, ((ChatSession) chat.getIntent().getSerializableExtra("dxId")).getChatId());

            sendPlace(chat, 39.9960, 116.4800, "北京市北京市朝阳区望京东路 6 号");
            received(lina, "望京东路 6 号");
            sendPlace(chat, 39.9830, 116.3160, "北京市北京市海淀区中关村大街 27 号");
            received(lina, "中关村大街 27 号");
        }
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

package com.sankuai.xmpp;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * Event tracking, from the start: the app's start and, once the user leaves the chat list, its
 * page view reach the analytics collector, with the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private static boolean collected(StandIn standIn, String event, long uid) {
        for (JsonObject upload : standIn.push.site.collected) {
            if (!"stat".equals(upload.get("type").getAsString()) || upload.get("uid").getAsLong() != uid) {
                continue;
            }
            for (JsonElement e : upload.getAsJsonArray("evs")) {
                JsonObject ev = e.getAsJsonObject();
                if (event.equals(ev.get("nm").getAsString()) && ev.get("tm").getAsLong() > 0
                        && (!event.equals("pv") || ev.get("val").getAsString().contains("ChatListFragment"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startAndPageViewReachTheCollector() throws Exception {
        final StandIn standIn = Device.standIn();
        PeerPhone.startLoggedIn(standIn, 1002L);
        Device.waitFor("the start at the collector", () -> collected(standIn, "start", 1002L));

        // The user leaves the chat list for another screen.
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Device.next();
        Device.waitFor("the chat list's page view at the collector", () -> collected(standIn, "pv", 1002L));
        assertTrue(standIn.push.site.collected.get(0).has("uuid"));
    }
}

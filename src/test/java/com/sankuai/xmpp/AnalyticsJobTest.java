package com.sankuai.xmpp;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.xmpp.push.PushJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/**
 * Event tracking, from the start: the app's start and, once the user leaves it, the page view of
 * the chat list reach the analytics collector, with the user.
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
        PushJobTest.storedLogin(standIn, "13800000002", "pass1002", 1002L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.waitFor("the start at the collector", () -> collected(standIn, "start", 1002L));

        main.pause().stop().destroy();
        Device.waitFor("the chat list's page view at the collector", () -> collected(standIn, "pv", 1002L));
        assertTrue(standIn.push.site.collected.get(0).has("uuid"));
    }
}

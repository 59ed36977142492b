package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the last push notifications that arrived, kept in SessionCache, so that one
 * that comes again (pushed and pulled) is reported as a duplicate and not shown twice.
 */
public class MessageDeduper {
    private static final int MAX_IDS = 100;
    private static final String KEY = "received_packet_ids";

    public static synchronized boolean contains(String packetId) {
        return packetId != null && loadIds().contains(packetId);
    }

    public static synchronized void addPacketId(Context context, String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        List<String> ids = loadIds();
        ids.remove(packetId);
        ids.add(packetId);
        while (ids.size() > MAX_IDS) {
            ids.remove(0);
        }
        SessionCache.putString(KEY, TextUtils.join(",", ids));
    }

    private static List<String> loadIds() {
        String stored = SessionCache.getString(KEY, "");
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(stored)) {
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        return ids;
    }
}

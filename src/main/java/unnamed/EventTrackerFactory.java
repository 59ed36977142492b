package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Collections;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes the analytics tracker: its events go out as JSON over its own HTTP client, with the
 * app's info (city, channel, user...) added to every upload.
 */
public class EventTrackerFactory implements TrackerFactory {
    private final InfoProvider appInfo;

    public EventTrackerFactory(InfoProvider appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public EventTracker createTracker(Context context) {
        final Gson gson = new Gson();
        EventTracker tracker = new EventTracker(context, new JsonSerializer() {
            @Override
            public String serialize(Object object) {
                return gson.toJson(object);
            }
        }, new DefaultHttpClient());
        tracker.addInfoProviders(Collections.singletonList(appInfo));
        return tracker;
    }
}

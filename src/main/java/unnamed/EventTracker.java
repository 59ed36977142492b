/*
 * Records analytics events in a local SQLite table and uploads them in batches. track stamps an
 * event in seconds, serializes its parameters to JSON, inserts it, notifies event listeners, then
 * asks the flush conditions whether to upload. flush reads up to 100 stored rows and hands them to
 * an upload task, and the uploading flag keeps a single batch in flight. Activity starts and stops
 * are counted so a start event marks the first started activity and a quit event the last one
 * stopping.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.android.common.analyse.mtanalyse.dao.DaoMaster;
import com.meituan.android.common.analyse.mtanalyse.dao.DaoSession;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;

public class EventTracker {

    DaoSession session;
    final JsonSerializer serializer;
    final HttpClient httpClient;
    boolean debugMode;
    final List<InfoProvider> infoProviders;
    private final List<FlushCondition> flushConditions;
    private final Set<EventListener> eventListeners;
    private final Set<ActivityLifecycleListener> activityListeners;
    boolean uploading;
    /**
     * Activities started and not yet stopped; each onActivityStart must be paired with an
     * onActivityStop for the start and quit events to fire at the right moments.
     */
    private int activityCount;
    /**
     * Timestamp in seconds of the last start event, sent as st with the quit event.
     */
    private int startTime;
    private EventQuery queryParams;

    public EventTracker(Context context, JsonSerializer serializer, HttpClient httpClient) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "meituan_analyse.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
        infoProviders = new ArrayList<InfoProvider>();
        flushConditions = new ArrayList<FlushCondition>();
        eventListeners = new HashSet<EventListener>();
        activityListeners = new HashSet<ActivityLifecycleListener>();
        this.serializer = serializer;
        this.httpClient = httpClient;
        registerInfoProviders(context);
        registerFlushConditions(context);
    }

    private void registerInfoProviders(Context context) {
        infoProviders.add(new DeviceInfoProvider(context));
        infoProviders.add(new AppInfoProvider(context));
    }

    /**
     * Subclasses may override this to change the defaults: a quit event, 100 stored rows, or an
     * order or pay event.
     */
    protected void registerFlushConditions(Context context) {
        flushConditions.add(new QuitFlushCondition());
        flushConditions.add(new CountFlushCondition());
        flushConditions.add(new OrderPayFlushCondition());
    }

    public void addInfoProviders(List<InfoProvider> providers) {
        infoProviders.addAll(providers);
    }

    public void addFlushCondition(FlushCondition flushCondition) {
        flushConditions.add(flushCondition);
    }

    public void onActivityStart(Activity activity) {
        // Only the step from zero to one started activity records a start event and notifies
        // lifecycle listeners.
        if (activityCount == 0) {
            Event event = track("start", null);
            startTime = event.getTm();
            for (ActivityLifecycleListener listener : activityListeners) {
                listener.onStart(event, activity);
            }
        }
        activityCount++;
    }

    public void onActivityStop(Activity activity) {
        activityCount--;
        // Zero means the last started activity has stopped; QuitFlushCondition matches the
        // resulting quit event, so this also triggers a flush.
        if (activityCount == 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("st", startTime);
            Event event = track("quit", params);
            for (ActivityLifecycleListener listener : activityListeners) {
                listener.onStop(event, activity);
            }
        }
    }

    private void dispatchEvent(Event event) {
        for (EventListener listener : eventListeners) {
            listener.onEventTracked(event);
        }
        boolean flush = false;
        for (FlushCondition flushCondition : flushConditions) {
            // The || short-circuits, so once one condition returns true the later ones are not
            // asked; the count seen by CountFlushCondition already includes this event because
            // track inserts before dispatching.
            flush = flush || flushCondition.shouldFlush(event, session.getEventDao());
        }
        if (flush) {
            flush();
        }
    }

    public Event track(String name, Map<String, Object> params) {
        Event event = createEvent(name, params);
        session.getEventDao().insert(event);
        dispatchEvent(event);
        return event;
    }

    private Event createEvent(String name, Map<String, Object> params) {
        Event event = new Event();
        event.setNm(name);
        // Milliseconds are cut to whole seconds, so 12,345 ms becomes 12, then narrowed to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        event.setTm(time);
        if (params == null) {
            event.setVal("");
        } else {
            String json = serializer.serialize(params);
            event.setVal(json);
        }
        return event;
    }

    final void flush() {
        // While a batch is in flight this does nothing; EventUploadTask clears the flag and calls
        // flush again when more rows remain.
        if (!uploading) {
            DaoQueryBuilder<Event> qb = session.getEventDao().queryBuilder();
            if (queryParams != null) {
                qb.where(queryParams.getFilters(), queryParams.getOrderBy());
            }
            List<Event> events = qb.limit(100).list();
            if (!events.isEmpty()) {
                uploading = true;
                // The full match count, not only the batch size, lets the task tell whether rows
                // remain after this batch.
                new EventUploadTask(this, events, qb.count()).start();
            }
        }
    }

}

/*
 * Uploads one batch of stored events as type stat, adding them under evs to the device and app
 * fields; on success it deletes that batch and has the tracker flush again if more matching rows
 * remained.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.bean.EventWrapper;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EventUploadTask extends UploadTask {

    private final List<Event> events;
    final EventTracker tracker2;
    private final long totalCount;

    public EventUploadTask(EventTracker tracker2, List events, long totalCount) {
        super(tracker2, "stat");
        this.tracker2 = tracker2;
        this.events = events;
        this.totalCount = totalCount;
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = super.buildParams();
        List<EventWrapper> list = new ArrayList<EventWrapper>();
        if (events != null) {
            for (Event event : events) {
                list.add(new EventWrapper(event));
            }
        }
        params.put("evs", list);
        return params;
    }

    protected void onUploadResult(Boolean result) {
        // Cleared first so the follow-up flush below is not stopped by the guard in flush.
        tracker2.uploading = false;
        if (result) {
            tracker2.session.getEventDao().deleteInTx(events);
            // With 250 pending rows the batches go 100 of 250, 100 of 150, then 50 of 50, where
            // the chain stops; a failed upload keeps the rows for a later flush.
            if (events.size() < totalCount) {
                tracker2.flush();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onUploadResult(result);
    }
}

/*
 * Pulls history for an explicit list of message ids on api 10, sending them as a JSON array under
 * "mids". The constructor copies the given list and sets the notify flag to true for every helper
 * call. An empty list, or a failure while building the array, returns before any request and
 * without notifying the helper.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

public class PullHistoryMsgByMidsTask extends PullHistoryMsgBaseTask {

    private ArrayList<Long> mids = null;

    public PullHistoryMsgByMidsTask(ImClient client, long uid, short appId, ArrayList<Long> mids, int direction, int lastMid,
                                    String cookie, long minMid, long maxMid, short groupAppId) {
        super(client, uid, appId, groupAppId, direction, lastMid, cookie, minMid, maxMid);
        this.mids = new ArrayList<>();
        // A null list becomes an empty copy, which pullHistoryByMids treats as nothing to fetch.
        if(mids != null) {
            this.mids.addAll(mids);
        }
        setNotifyFlag(true);
    }
    @Override
    public void run() {
        pullHistoryByMids();
    }

    private void pullHistoryByMids() {
        buildUrl(10);
        if(mids == null || mids.isEmpty()) {
            return ;
        }

        try {
            JSONArray jarr = new JSONArray();
            for(int i = 0; i < mids.size(); i ++) {
                // Unboxing a null element throws and ends the task through the catch below, with
                // no notification. Example: mids [7, 9] gives the array [7,9].
                jarr.put(i, (long)mids.get(i));
            }
            setExtra("mids", jarr);

            ImLog.debug("PullHistoryMsgByMidsTask.pullHistory, jarr=" + jarr.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
            ImLog.error("PullHistoryMsgByMidsTask.pullHistory, ex=" + ex.getMessage());
            return ;
        }

        if(buildJson()) {
            super.run();
        }
    }
}

/*
 * Pulls history from a point in time on api 4, sending timeStamp as the "ts" extra. This field is
 * separate from the base class's jump timestamp, which still goes into the bs entry as jts.
 */
package unnamed;

public class PullHistoryMsgByTimeTask extends PullHistoryMsgBaseTask {

    private long timeStamp = 0;

    public PullHistoryMsgByTimeTask(ImClient client, long uid, short appId, long timeStamp, int direction, int lastMid, String cookie, long minMid, long maxMid, short groupAppId) {
        super(client, uid, appId, groupAppId, direction, lastMid, cookie, minMid, maxMid);
        this.timeStamp = timeStamp;
    }

    @Override
    public void run() {
        pullHistoryByTime();
    }

    private void pullHistoryByTime() {
        buildUrl(4);
        setExtra("ts", timeStamp);
        if(buildJson()) {
            super.run();
        }
    }
}

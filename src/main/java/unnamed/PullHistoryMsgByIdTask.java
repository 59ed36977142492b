/*
 * Pulls history by a single message id: it uses api 5, sends mid as the "id" extra, which also
 * turns on the base class's timing events, and runs the shared request only when buildJson
 * succeeds.
 */
package unnamed;

public class PullHistoryMsgByIdTask extends PullHistoryMsgBaseTask {
    private long mid = 0;
    public PullHistoryMsgByIdTask(ImClient client, long uid, short appId, long mid, int direction, int lastMid, String cookie, long minMid, long maxMid, short groupAppId) {
        super(client, uid, appId, groupAppId, direction, lastMid, cookie, minMid, maxMid);
        this.mid = mid;
    }

    @Override
    public void run() {
        pullHistoryById();
    }

    @Override
    public void setJumpTimestamp(long timeStamp) {
        super.setJumpTimestamp(timeStamp);
    }
    private void pullHistoryById() {
        buildUrl(5);
        setExtra("id", mid);
        if(buildJson()) {
            super.run();
        }
    }
}

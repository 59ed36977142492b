/*
 * Sends a room-update request as a JSON POST and reports a result code to the RoomTaskMgr through
 * notifyUpdateRoom. run only calls update, which checks its inputs, builds a body from the fields
 * that were set, adds session headers and reads "rescode" from the reply. When the reply body is
 * null, the same instance posts itself back to TaskScheduler. mRetries is therefore kept across
 * runs and limits the number of attempts.
 */
package com.sankuai.xm.meetingsdk.room;

import android.text.TextUtils;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

import org.json.JSONObject;

import unnamed.LoginSession;
import unnamed.JsonWrapper;
import unnamed.TaskScheduler;
import unnamed.FluentHttpRequest;

class UpdateRoomTask implements Runnable {

    /**
     * Counts rescheduled attempts. It is never reset, because each retry runs this same object
     * again.
     */
    private int mRetries;
    private RoomTaskMgr mRoomTaskMgr = null;

    private int mVlid;
    private String mName;
    private String mTag;
    private int mType;
    private int mMode;
    private int mStyle;
    private String mPass;

    public UpdateRoomTask(RoomTaskMgr  roomTaskMgr, int vlid, String name, String tag, int type, int mode,
                          int style, String pass) {
        mRetries = 0;
        mRoomTaskMgr = roomTaskMgr;
        mVlid = vlid;
        mName = name;
        mTag = tag;
        mType = type;
        mMode = mode;
        mStyle = style;
        mPass = pass;
    }

    @Override
    public void run() {
        update();
    }

    private void update() {
        // A missing manager or a non-positive vlid stops the task before any request is made. Code
        // 17 can only be reported when there is a manager to report it to.
        if (mRoomTaskMgr == null || mVlid <= 0) {
            MeetingLog.error("UpdateRoomTask.run mMeetingMgr or mVlid is <= 0");
            if (mRoomTaskMgr != null) {
                mRoomTaskMgr.notifyUpdateRoom(17);
            }
            return;
        }

        // The endpoint URL depends on the environment type of the login SDK.
        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 6);
        try {
            // The user id, imei and port come from the shared LoginSession and go into the u, ck
            // and ai headers, not into the body.
            long uid = LoginSession.getInstance().getUid();
            String imei = LoginSession.getInstance().getImei();
            short appid = LoginSession.getInstance().getPort();

            JSONObject param = new JSONObject();
            param.put("vlid", mVlid);
            // A null or empty name or tag is left out, following TextUtils.isEmpty.
            if (!TextUtils.isEmpty(mName)) {
                param.put("n", mName);
            }
            if (!TextUtils.isEmpty(mTag)) {
                param.put("tg", mTag);
            }
            // A negative type, style or mode is left out of the body.
            if (mType >= 0) {
                param.put("ty", mType);
            }

            if (mMode >= 0) {
                param.put("mode", mMode);
            }

            if (mStyle >= 0) {
                param.put("style", mStyle);
            }

            // Logged before the password is added so it never reaches the log
            MeetingLog.log("UpdateRoomTask.run, url=" + url + ", json=" + param.toString()
                    + ", uid=" + uid);

            if (!TextUtils.isEmpty(mPass)) {
                param.put("pwd", mPass);
            }

            FluentHttpRequest.setKeepAlive(true);
            // Connect and read timeouts are both 5000 ms. The body is the JSON text, and the reply
            // body is read back as a string.
            String json = FluentHttpRequest.post(url)
                    .prepare()
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", imei)
                    .header("ai", Short.toString(appid))
                    .header("dt", Integer.valueOf(1))
                    .send(param.toString())
                    .body();
            MeetingLog.log("UpdateRoomTask.run, result=" + json);

            if (json != null) {
                JsonWrapper jsonWrapper = new JsonWrapper(json);
                int res = jsonWrapper.getInt("rescode");
                MeetingLog.debug("UpdateRoomTask.run res:"+res);
                // Whatever rescode the server returns is passed on unchanged, whether it means
                // success or failure.
                mRoomTaskMgr.notifyUpdateRoom(res);
            } else {
                // At most three retries, four attempts in all. Delays are 1000, 3000 and 5000 ms
                // for mRetries 0, 1 and 2; after the third, code 1 is reported.
                if (mRetries < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
                    // The counter goes up after the post, so the next run compares the new value.
                    // For example, the fourth null reply sees 3 and reports code 1.
                    mRetries++;
                } else {
                    mRoomTaskMgr.notifyUpdateRoom(1);
                }
            }

        } catch (Exception e) {
            // An exception is logged and reported as code 1, without a retry.
            MeetingLog.error("UpdateRoomTask.run, e=" + e.getMessage());
            // A JSONException from the put calls above also ends here.
            mRoomTaskMgr.notifyUpdateRoom(1);
        }
    }

    /**
     * Retry delays in milliseconds, indexed by the retry count.
     */
    private int[] retry_times = {1000, 3000, 5000};

    // Retries beyond the table reuse the last interval
    private int getRetryDelay(int times) {
        // For example, times 0 gives 1000. Times 2 is not below 2, so it takes the last entry,
        // 5000, as any larger count would.
        return times < retry_times.length - 1 ? retry_times[times] : retry_times[retry_times.length - 1];
    }
}

/*
 * Requests one page of recommended rooms for the session's corp, starting at mOffset and capped at
 * mLimit, and reports the parsed RoomInfo list with the server's new_offset to
 * onQueryRecommendationRes. Unlike the favorite and my-room queries, it sends a JSON body. Every
 * outcome that reaches the callback passes a non-null list, and every outcome other than success
 * passes offset -1. A null body causes up to three delayed reposts of this object.
 */
package com.sankuai.xm.meetingsdk.room;

import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FluentHttpRequest;
import unnamed.JsonWrapper;
import unnamed.LoginSession;
import unnamed.TaskScheduler;

class QueryRecommendationTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr;
    /**
     * mOffset and mLimit are sent untouched as os and lm; nothing here checks their range.
     */
    private int mOffset;
    private int mLimit;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000};

    public QueryRecommendationTask(RoomTaskMgr roomTaskMgr, int offset, int limit) {
        mRoomTaskMgr = roomTaskMgr;
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    public void run() {
        query();
    }

    private void query() {
        // Without a manager there is nowhere to report, so the task returns and no callback is
        // made.
        if (mRoomTaskMgr == null) {
            MeetingLog.error("QueryRecommendationTask.run mMeetingMgr is null");
            return;
        }

        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), HttpConst.TYPE_URL_QUERY_RECOMMENDATION);
        try {
            long uid = LoginSession.getInstance().getUid();
            short apptype = LoginSession.getInstance().getPort();
            String cookie = LoginSession.getInstance().getImei();
            int corp = LoginSession.getInstance().getCorpId();

            JSONObject jsonIns = new JSONObject();
            // cid is read from the session at run time, so a repost after the corp changes would
            // send the new corp id.
            jsonIns.put("cid", corp);
            jsonIns.put("os", mOffset);
            jsonIns.put("lm", mLimit);

            MeetingLog.log("QueryRecommendationTask.run, url=" + url + ", json=" + jsonIns.toString()
                    + ", uid=" + uid);

            FluentHttpRequest.setKeepAlive(true);
            FluentHttpRequest request = FluentHttpRequest.post(url)
                    .prepare()
                    .readTimeout(5000)
                    .connectTimeout(5000);
            String result = request.header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(apptype))
                    .header("dt", 1)
                    .send(jsonIns.toString())
                    .body();

            MeetingLog.log("QueryRecommendationTask.run, result=" + result);

            if (result != null) {
                JsonWrapper wrapper = new JsonWrapper(result);
                int rescode = wrapper.getInt("rescode");
                // offset keeps -1 unless rescode is 0; for example, a page request with os 0 and
                // lm 20 that is answered with new_offset 20 passes 20 on with that page's rooms.
                int offset = -1;
                List<RoomInfo> roomList = new ArrayList<RoomInfo>();
                if (rescode == 0) {
                    JsonWrapper data = wrapper.getObject("data");
                    offset = data.getInt("new_offset");
                    // A null vlinfo_list leaves the list empty, so a success with no rooms reports
                    // an empty list together with the new offset.
                    JSONArray list = data.getArray("vlinfo_list");

                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            // getJSONObject and the typed getters throw on a missing or ill-typed
                            // field, so one bad entry discards the whole page and code 1 is
                            // reported with -1.
                            JSONObject serObj = list.getJSONObject(i);
                            if(serObj != null){
                                RoomInfo item = new RoomInfo();
                                item.vlid = serObj.getInt("vlid");
                                item.owner = serObj.getLong("owner");
                                item.type = serObj.getInt("type");
                                item.name = serObj.getString("name");
                                item.logourl = serObj.getString("logourl");
                                item.limitmode = serObj.getInt("limitmode");
                                item.tag = serObj.getString("tag");
                                item.bulletin = serObj.getString("bulletin");
                                item.cts = serObj.getLong("cts");
                                item.style = serObj.getInt("style");
                                item.logo_uts = serObj.getLong("logo_uts");
                                item.thumbnail = serObj.getString("thumbnail");
                                // Unlike in QueryMyRoomTask, lastQryTs is not stamped here, so
                                // these items keep 0 in it.
                                roomList.add(item);
                            }
                        }
                    }
                }
                MeetingLog.debug("QueryRecommendationTask.run res: " + rescode + " new_offset: " + offset);
                mRoomTaskMgr.onQueryRecommendationRes(rescode, roomList, offset);
            } else {
                // no response: retry up to three times with growing delays
                if (mRetries < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
                    mRetries++;
                } else {
                    // A fresh empty list is passed rather than roomList, because that local exists
                    // only inside the branch for a non-null body.
                    mRoomTaskMgr.onQueryRecommendationRes(1, new ArrayList<RoomInfo>(), -1);
                }
            }
        } catch (Exception e) {
            MeetingLog.error("QueryRecommendationTask.run, e=" + e.getMessage());
            mRoomTaskMgr.onQueryRecommendationRes(1, new ArrayList<RoomInfo>(), -1);
        }
    }

    private int getRetryDelay(int retries) {
        // The index clamps at 2, so any retry count of 2 or more waits 5000, the longest delay.
        return retries < 2 ? retry_times[retries] : retry_times[2];
    }
}

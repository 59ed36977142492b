/*
 * Fetches details for a given list of room IDs over HTTP and hands the parsed RoomInfo list to
 * RoomTaskMgr.onQueryRoomInfoRes. RoomTaskMgr posts the task to TaskScheduler, and run builds a
 * JSON body from the corp ID and the IDs, posts it with session headers, then parses the reply. A
 * null reply makes this same instance repost itself with a growing delay, so mRetries carries over
 * from one run to the next. After three retries, or on any exception, the callback gets code 1 and
 * a null list.
 */
package com.sankuai.xm.meetingsdk.room;

import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LoginSession;
import unnamed.JsonWrapper;
import unnamed.TaskScheduler;
import unnamed.FluentHttpRequest;

class QueryRoomByIDTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr = null;
    private List<Integer> mIDList = null;
    /**
     * Counts the retries already scheduled; it lives on the instance because each retry reposts
     * this same object rather than a new one.
     */
    private int mRetries = 0;
    /**
     * Delays for the first, second and third retry; getRetryDelay clamps any later index to the
     * last entry.
     */
    private int[] retry_times = {1000, 3000, 5000};
    
    public QueryRoomByIDTask(RoomTaskMgr mgr, List<Integer> idList) {
        mRoomTaskMgr = mgr;
        mIDList = idList;
    }

    @Override
    public void run() {
        query();
    }
    
    private void query() {
        // A missing or empty ID list is answered with code 17 before any request is made.
        if (null == mRoomTaskMgr || null == mIDList || 0 == mIDList.size()) {
            MeetingLog.error("QueryRoomByIDTask.run mMeetingMgr or mIDList is null");
            mRoomTaskMgr.onQueryRoomInfoRes(17, mIDList, null);
            return;
        }
        
        // The endpoint comes from the login environment type plus the fixed selector 5 passed to
        // HttpConst.
        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 5);
        try {
            long uid = LoginSession.getInstance().getUid();
            short appid = LoginSession.getInstance().getPort();
            String ck = LoginSession.getInstance().getImei();
            int corpid = LoginSession.getInstance().getCorpId();
            
            // The IDs are unboxed into a JSON array, so the body looks like
            // {"cid":corp,"vlids":[12,34]}.
            JSONArray vlids = new JSONArray();
            for (Integer id : mIDList) {
                vlids.put(id.intValue());
            }
            
            JSONObject json = new JSONObject();
            json.put("cid", corpid);
            json.put("vlids", vlids);
            
            MeetingLog.log("QueryRoomByIDTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + uid);
            
            FluentHttpRequest.setKeepAlive(true);
            // Both timeouts are 5000. The headers carry the session uid, the getImei value as ck,
            // the port as ai and a fixed dt of 1.
            String result = FluentHttpRequest.post(url).prepare().readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                                .header("u", Long.toString(uid)).header("ck", ck).header("ai", Short.toString(appid)).header("dt", Integer.valueOf(1))
                                .send(json.toString())
                                .body();
            
            MeetingLog.log("QueryRoomByIDTask.run, result=" + result);
            
            if (null != result) {
                // Any non-null body counts as an answer, and its rescode goes to the callback even
                // when it is non-zero; in that case the list is empty but not null.
                JsonWrapper result_json = new JsonWrapper(result);
                int res = result_json.getInt("rescode");
                ArrayList<RoomInfo> roomInfoList = new ArrayList<RoomInfo>();
                if (0 == res) {
                    JSONArray data_list = result_json.getArray("data");
                    if (null != data_list && data_list.length() > 0) {
                        for (int i=0; i<data_list.length(); i++) {
                            // The org.json getters throw when a key is missing or has the wrong
                            // type. One incomplete entry therefore sends the whole batch to the
                            // catch and to the code-1 callback.
                            JSONObject value = data_list.getJSONObject(i);
                            if (null != value) {
                                RoomInfo info = new RoomInfo();
                                info.vlid = value.getInt("vlid");
                                info.owner = value.getLong("owner");
                                info.type = value.getInt("type");
                                info.name = value.getString("name");
                                info.logourl = value.getString("logourl");
                                info.limitmode = value.getInt("limitmode");
                                info.tag = value.getString("tag");
                                info.bulletin = value.getString("bulletin");
                                info.cts = value.getLong("cts");
                                info.style = value.getInt("style");
                                info.logo_uts = value.getLong("logo_uts");
                                info.thumbnail = value.getString("thumbnail");
                                // Stamps the time this copy was fetched; of the room tasks shown,
                                // only this one sets lastQryTs.
                                info.lastQryTs = System.currentTimeMillis();

                                roomInfoList.add(info);
                            }
                        }
                    }
                }
                mRoomTaskMgr.onQueryRoomInfoRes(res, mIDList, roomInfoList);
                return;
            } else {
                // For a null body, retries 0, 1 and 2 are scheduled after 1000, 3000 and 5000. The
                // fourth null body skips this branch and reaches the code-1 callback below.
                if (mRetries < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
                    ++mRetries;
                    return;
                }
            }
        } catch (Exception e) {
            MeetingLog.error("QueryRoomByIDTask.run, e=" + e.getMessage());
        }
       
        // Reached after an exception or once the retries are spent.
        mRoomTaskMgr.onQueryRoomInfoRes(1, mIDList, null);
    }
    
    private int getRetryDelay(int retries) {
        // With three delays, indexes 0 and 1 map directly and any index of 2 or more maps to 5000;
        // for example, retries=4 gives 5000.
        return retries < retry_times.length - 1 ? retry_times[retries] : retry_times[retry_times.length-1];
    }
}

/*
 * Fetches one page of rooms, given a start offset and a page size, and hands the rooms and the
 * next offset to RoomTaskMgr.notifyQueryRoom. RoomTaskMgr forwards them to MeetingMgr unchanged. A
 * null HTTP body makes this same instance repost itself through TaskScheduler after 1000, 3000 and
 * then 5000, so mRetries persists across runs. After three retries, or on any exception, the
 * callback gets code 1, a null list and offset -1.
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

class QueryRoomTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr = null;
    /**
     * The constructor overwrites these defaults; -1 is also the offset reported on failure.
     */
    private int mOffset = -1;
    private int mLimit = 20;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000};
    
    public QueryRoomTask(RoomTaskMgr mgr, int offset, int limit) {
        mRoomTaskMgr = mgr;
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    public void run() {
        query();
    }
    
    private void query() {
        if (null == mRoomTaskMgr) {
            MeetingLog.error("QueryRoomTask.run mMeetingMgr is null");
            mRoomTaskMgr.notifyQueryRoom(17, null, mOffset);
            return;
        }
        
        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 2);
        try {
            long uid = LoginSession.getInstance().getUid();
            short appid = LoginSession.getInstance().getPort();
            String ck = LoginSession.getInstance().getImei();
            
            JSONObject json = new JSONObject();
            // The keys os and lm carry the offset and the limit, for example {"os":0,"lm":20}.
            json.put("os", mOffset);
            json.put("lm", mLimit);
            
            MeetingLog.log("QueryRoomTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + uid);
            
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).prepare().readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                                .header("u", Long.toString(uid)).header("ck", ck).header("ai", Short.toString(appid)).header("dt", Integer.valueOf(1))
                                .send(json.toString())
                                .body();
            
            MeetingLog.log("QueryRoomTask.run, result=" + result);
            
            if (null != result) {
                JsonWrapper result_json = new JsonWrapper(result);
                int res = result_json.getInt("rescode");
                // Stays -1 unless rescode is 0, so a server error reports offset -1 together with
                // an empty, non-null list.
                int new_offset = -1;
                List<RoomInfo> roomInfoList = new ArrayList<RoomInfo>();
                if (0 == res) {
                    // The success payload is an object holding new_offset and vlinfo_list. In the
                    // by-ID and search replies, data is the array itself.
                    JsonWrapper data = result_json.getObject("data");
                    new_offset = data.getInt("new_offset");
                    JSONArray data_list = data.getArray("vlinfo_list");
                    if (null != data_list && data_list.length() > 0) {
                        // A missing field throws from the org.json getter, which sends the whole
                        // page to the catch and to code 1.
                        for (int i=0; i<data_list.length(); i++) {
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

                                // lastQryTs is not set here, unlike in QueryRoomByIDTask.
                                roomInfoList.add(info);
                            }
                        }
                    }
                }
                
                MeetingLog.debug("QueryRoomTask.run res: " + res + " new_offset:" + new_offset);
                mRoomTaskMgr.notifyQueryRoom(res, roomInfoList, new_offset);
            } else {
                // Retries 0, 1 and 2 are delayed 1000, 3000 and 5000.
                if (mRetries < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
                    ++mRetries;
                } else {
                    // The fourth consecutive null body ends the retries with code 1 and no next
                    // offset.
                    mRoomTaskMgr.notifyQueryRoom(1, null, -1);
                }
            }
        } catch (Exception e) {
            MeetingLog.error("QueryRoomTask.run, e=" + e.getMessage());
            mRoomTaskMgr.notifyQueryRoom(1, null, -1);
        }
    }
    
    private int getRetryDelay(int retries) {
        // Indexes 0 and 1 pick their own delay, and anything from 2 up picks 5000.
        return retries < retry_times.length - 1 ? retry_times[retries] : retry_times[retry_times.length-1];
    }
}

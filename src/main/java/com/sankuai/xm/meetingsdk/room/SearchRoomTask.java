/*
 * Searches rooms by a description over HTTP and hands the parsed RoomInfo list to
 * RoomTaskMgr.onSearchRoomRes, together with the original description. run checks the input, posts
 * {cid, desc} with session headers, and maps each entry of the reply's data array to a RoomInfo. A
 * null reply is not retried here. Like any exception, it falls through to a code-1 callback with a
 * null list.
 */
package com.sankuai.xm.meetingsdk.room;

import android.text.TextUtils;

import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LoginSession;
import unnamed.JsonWrapper;
import unnamed.FluentHttpRequest;

class SearchRoomTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr = null;
    private String mDesc = null;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000};
    
    public SearchRoomTask(RoomTaskMgr mgr, String desc) {
        mRoomTaskMgr = mgr;
        mDesc = desc;
    }

    @Override
    public void run() {
        query();
    }
    
    private void query() {
        // A null or empty description is rejected with code 17 before any request is made.
        if (null == mRoomTaskMgr || TextUtils.isEmpty(mDesc)) {
            MeetingLog.error("SearchRoomTask.run mMeetingMgr or mDesc is null");
            mRoomTaskMgr.onSearchRoomRes(17, mDesc, null);
            return;
        }
        
        // The endpoint is chosen by the environment type and the fixed selector 4.
        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 4);
        try {
            long uid = LoginSession.getInstance().getUid();
            short appid = LoginSession.getInstance().getPort();
            String ck = LoginSession.getInstance().getImei();
            int corpid = LoginSession.getInstance().getCorpId();
            
            // The body looks like {"cid":corp,"desc":"design"}.
            JSONObject json = new JSONObject();
            json.put("cid", corpid);
            json.put("desc", mDesc);
            
            MeetingLog.log("SearchRoomTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + uid);
            
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).prepare().readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                                .header("u", Long.toString(uid)).header("ck", ck).header("ai", Short.toString(appid)).header("dt", Integer.valueOf(1))
                                .send(json.toString())
                                .body();
            
            MeetingLog.log("SearchRoomTask.run, result=" + result);
            
            if (null != result) {
                JsonWrapper result_json = new JsonWrapper(result);
                int res = result_json.getInt("rescode");
                // A non-zero rescode still reaches the callback, with an empty but non-null list.
                ArrayList<RoomInfo> roomInfoList = new ArrayList<RoomInfo>();
                if (0 == res) {
                    JSONArray data_list = result_json.getArray("data");
                    if (null != data_list && data_list.length() > 0) {
                        // The org.json getters throw on a missing key, which turns the whole
                        // search into code 1.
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

                                roomInfoList.add(info);
                            }
                        }
                    }
                }
                
                MeetingLog.debug("SearchRoomTask.run res: " + res);
                // Returning here stops the failure callback below from also firing.
                mRoomTaskMgr.onSearchRoomRes(res, mDesc, roomInfoList);
                return;
            }
        } catch (Exception e) {
            MeetingLog.error("SearchRoomTask.run, e=" + e.getMessage());
        }
        
        // Reached for a null body or any exception. The description is echoed back so listeners
        // can match the reply.
        mRoomTaskMgr.onSearchRoomRes(1, mDesc, null);
    }
    
    private int getRetryDelay(int retries) {
        return retries < retry_times.length - 1 ? retry_times[retries] : retry_times[retry_times.length-1];
    }
}

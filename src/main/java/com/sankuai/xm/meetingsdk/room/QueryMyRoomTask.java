/*
 * Fetches the room list for the session user, turns each JSON object under data into a RoomInfo,
 * and reports the rescode and the list to onQueryMyRoomRes. It posts with session headers only and
 * no body, and after a null body it reposts itself with waits of 1000, 3000 and 5000 before giving
 * up.
 */
package com.sankuai.xm.meetingsdk.room;

import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FluentHttpRequest;
import unnamed.JsonWrapper;
import unnamed.LoginSession;
import unnamed.TaskScheduler;

class QueryMyRoomTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000}; 

	public QueryMyRoomTask(RoomTaskMgr roomTaskMgr) {
		mRoomTaskMgr = roomTaskMgr;
	}
	
	@Override
	public void run() {
		query();
	}
	
	private void query() {
		// With no manager there is nowhere to report, so the task ends silently and no callback is
		// made.
		if (mRoomTaskMgr == null) {
			MeetingLog.error("QueryMyRoomTask.run mMeetingMgr is null");
			return;
		}

		String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), HttpConst.TYPE_URL_QUERY_MY_ROOM);
		try {
			long uid = LoginSession.getInstance().getUid();
			String cookie = LoginSession.getInstance().getImei();
			short apptype = LoginSession.getInstance().getPort();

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
					.body();

			MeetingLog.log("QueryMyRoomTask.run, result=" + result);

			if (result != null) {
				JsonWrapper wrapper = new JsonWrapper(result);
				int rescode = wrapper.getInt("rescode");
				// A nonzero rescode still reports this empty list, whereas exhausted retries and
				// exceptions pass null, so the callback can see both an empty list and null.
				ArrayList<RoomInfo> arrList = new ArrayList<RoomInfo>();
				if (rescode == 0) {
					JSONArray roomList = wrapper.getArray("data");

					if (roomList != null && roomList.length() > 0) {
						for (int i = 0; i < roomList.length(); i++) {
							JSONObject serObj = roomList.getJSONObject(i);
							if(serObj != null){
								RoomInfo item = new RoomInfo();
								// org.json's getInt, getLong and getString throw when a key is
								// missing or cannot be converted, so one malformed room sends the
								// whole query into the catch, which reports code 1 with a null
								// list.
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
								// lastQryTs is stamped with this device's clock at parse time;
								// json_ext and lastAssessTs keep their defaults.
								item.lastQryTs = System.currentTimeMillis();
								arrList.add(item);
							}
						}
					}
				}
				mRoomTaskMgr.onQueryMyRoomRes(rescode, arrList);
			} else {
				// no response: retry up to three times with growing delays
				if (mRetries < 3) {
					TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
					mRetries++;
				} else {
					mRoomTaskMgr.onQueryMyRoomRes(1, null);
				}
			}
		} catch (Exception e) {
			MeetingLog.error("QueryMyRoomTask.run, e=" + e.getMessage());
			mRoomTaskMgr.onQueryMyRoomRes(1, null);
		}
	}

	private int getRetryDelay(int retries) {
		return retries < 2 ? retry_times[retries] : retry_times[2];
	}
}

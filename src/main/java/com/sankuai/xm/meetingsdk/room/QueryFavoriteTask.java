/*
 * Fetches the vlids in the user's favorites and hands them, with the server rescode, to
 * onQueryFovariteRes; each run either reports once or reposts itself. The request carries no body,
 * so the user is identified only through the headers. A null body leads to up to three delayed
 * reposts of this object, and after that, or on any exception, code 1 is reported.
 */
package com.sankuai.xm.meetingsdk.room;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.FluentHttpRequest;
import unnamed.JsonWrapper;
import unnamed.LoginSession;
import unnamed.TaskScheduler;

class QueryFavoriteTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000}; 

	public QueryFavoriteTask(RoomTaskMgr roomTaskMgr) {
		mRoomTaskMgr = roomTaskMgr;
	}
	
	@Override
	public void run() {
		query();
	}
	
	private void query() {
		// The list is created before the try so that the failure paths can hand it over too; it is
		// never null when passed on.
		List<Integer> vlids = new ArrayList<>();
		String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), HttpConst.TYPE_URL_QUERY_FAVORITE);
		try {
			long uid = LoginSession.getInstance().getUid();
			String cookie = LoginSession.getInstance().getImei();
			short apptype = LoginSession.getInstance().getPort();

			MeetingLog.log("QueryFavoriteTask.run, url=" + url +  ", uid=" + uid);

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

			MeetingLog.log("QueryFavoriteTask.run, result=" + result);
			if (result != null) {
				JsonWrapper wrapper = new JsonWrapper(result);
				int rescode = wrapper.getInt("rescode");
				MeetingLog.debug("QueryFavoriteTask.run res: " + rescode);
				if (rescode == 0) {
					JSONArray arr = wrapper.getArray("vlids");
					// A null vlids array counts as length 0, so a success with no favorites
					// reports an empty list.
					int len = (arr == null) ? 0 : arr.length();
					for (int i = 0; i < len; i++) {
						vlids.add(arr.getInt(i));
					}
					mRoomTaskMgr.onQueryFovariteRes(rescode, vlids);
				} else {
					mRoomTaskMgr.onQueryFovariteRes(rescode, vlids);
				}
			} else {
				// no response: retry up to three times with growing delays
				if (mRetries < 3) {
					TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
					mRetries++;
				} else {
					// Four null bodies in a row end here, after waits of 1000, 3000 and 5000.
					mRoomTaskMgr.onQueryFovariteRes(1, vlids);
				}
			}
		} catch (Exception e) {
			MeetingLog.error("QueryFavoriteTask.run, e=" + e.getMessage());
			mRoomTaskMgr.onQueryFovariteRes(1, vlids);
		}
	}

	private int getRetryDelay(int retries) {
		return retries < 2 ? retry_times[retries] : retry_times[2];
	}
}

/*
 * Sends one add or remove request for a vlid, with the direction fixed by isAdd at construction,
 * and hands the server rescode to RoomTaskMgr through response. A vlid of zero or less is refused
 * with code 17 before any network work. A null body makes the task repost itself to TaskScheduler,
 * so the retry count lives in this instance across attempts, while an exception ends it at once
 * with code 1.
 */
package com.sankuai.xm.meetingsdk.room;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

import org.json.JSONObject;

import unnamed.FluentHttpRequest;
import unnamed.JsonWrapper;
import unnamed.LoginSession;
import unnamed.TaskScheduler;

class AddRemoveColletionTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr;
	private int mVlid;
	private boolean isAdd;
	/**
	 * Counts the reposts already made and grows only after a repost, so it reads 0, 1 and 2 when
	 * the delays are picked and 3 once the retries are spent.
	 */
	private int mRetries = 0;
	private int[] retry_times = {1000, 3000, 5000};
	
	public AddRemoveColletionTask(RoomTaskMgr roomTaskMgr, int vlid, boolean isAdd_) {
		mRoomTaskMgr = roomTaskMgr;
		mVlid = vlid;
		isAdd = isAdd_;
	}

	@Override
	public void run() {
		update();
	}
	
	private void update() {
		if (mVlid <= 0) {
			MeetingLog.error("AddRemoveColletionTask.update mVlid <= 0");
			response(17, mVlid);
			return;
		}

		String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 
				isAdd ? HttpConst.TYPE_URL_ADD_COLLECTION : HttpConst.TYPE_URL_REMOVE_COLLECTION);
		try {
			long uid = LoginSession.getInstance().getUid();
			String cookie = LoginSession.getInstance().getImei();
			short apptype = LoginSession.getInstance().getPort();

			MeetingLog.log("AddRemoveColletionTask.update, url=" + url + ", mVlid=" + mVlid + 
					",isAdd=" + isAdd + ", uid=" + uid);

			JSONObject jsonIns = new JSONObject();
			jsonIns.put("vlid", mVlid);
			// setKeepAlive is a static call, so it is not scoped to the request built on the next
			// line.
			FluentHttpRequest.setKeepAlive(true); 
			FluentHttpRequest rquest = FluentHttpRequest.post(url)
					.prepare()
					.readTimeout(5000)
					.connectTimeout(5000);
			String result = rquest.header("Content-Type", "application/json")
					.header("charset", "utf-8")
					.header("u", Long.toString(uid))
					.header("ck", cookie)
					.header("ai", Short.toString(apptype))
					.header("dt", 1)
					.send(jsonIns.toString())
					.body();

			MeetingLog.log("AddRemoveColletionTask.update, result=" + result);
			if (result != null) {
				JsonWrapper wrapper = new JsonWrapper(result);
				int rescode = wrapper.getInt("rescode");
				MeetingLog.debug("AddRemoveColletionTask.update res:" + rescode);
				// Any rescode the server returns, zero or not, is passed through unchanged; only a
				// missing body leads to a retry.
				response(rescode, mVlid);
			} else {
				// no response: retry up to three times with growing delays
				if (mRetries < 3) {
					TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
					mRetries++;
				} else {
					response(1, mVlid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MeetingLog.error("AddRemoveColletionTask.update, e:" + e.toString());
			response(1, mVlid);
		}
		
	}
	
	private void response(int rescode, int vlid) {
		if (isAdd) {
			mRoomTaskMgr.onAddCollectionRes(rescode, vlid);
		} else {
			mRoomTaskMgr.onRemoveCollectionRes(rescode, vlid);
		}
	}
	
	/**
	 * Maps a retry count to its delay: 0 gives 1000, 1 gives 3000, and 2 or more gives 5000, so
	 * four requests in all are made before code 1 is reported.
	 */
	private int getRetryDelay(int retries) {
		return retries < 2 ? retry_times[retries] : retry_times[2];
	}
}

/*
 * Builds a create-room request from the stored name, tag, type, mode, style and password, posts it
 * with the session's uid and corp id, and reports the outcome through notifyCreateRoom, echoing
 * back every input except the password. An empty or null name is refused with code 17 and no
 * request is made. A null body triggers up to three delayed reposts of this same object, and an
 * exception reports code 1 immediately. Each run either reports once or reposts itself.
 */
package com.sankuai.xm.meetingsdk.room;

import android.text.TextUtils;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

import org.json.JSONObject;

import unnamed.FluentHttpRequest;
import unnamed.JsonWrapper;
import unnamed.LoginSession;
import unnamed.TaskScheduler;

class CreateRoomTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr;
    private String mName;
    private String mPass;
    private String mTag;
    private int mType;
    private int mMode;
    private int mStyle;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000}; 

	public CreateRoomTask(RoomTaskMgr roomTaskMgr, String name, 
			String tag, int type, int mode, int style, String pass) {
		mRoomTaskMgr = roomTaskMgr;
		mName = name;
		mTag = tag;
		mType = type;
		mMode = mode;
		mStyle = style;
		mPass = pass;
	}
	
	@Override
	public void run() {
		create();
	}
	
	private void create() {
		if (TextUtils.isEmpty(mName)) {
			MeetingLog.error("CreateRoomTask.run mName is null or empty");
			mRoomTaskMgr.notifyCreateRoom(17, 0, mName, mTag, mType, mMode, mStyle);
			return;
		}

		String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), HttpConst.TYPE_URL_CREATE_ROOM);
		try {
			long uid = LoginSession.getInstance().getUid();
			String cookie = LoginSession.getInstance().getImei();
			short apptype = LoginSession.getInstance().getPort();
			// The corp id goes into the body as cid, so the request carries the session's corp as
			// it stands when the task runs.
			int targetCorp = LoginSession.getInstance().getCorpId();

			JSONObject jsonIns = new JSONObject();
			jsonIns.put("cid", targetCorp);
			jsonIns.put("n", mName);
			// The tag is skipped only when it is null; an empty tag is still sent as tg.
			if (mTag != null) {
				jsonIns.put("tg", mTag);
			}
			// Type, mode and style are sent only when they are zero or more, so a negative value
			// keeps that key out of the body.
			if (mType >= 0) {
				jsonIns.put("ty", mType);
			}
			if (mMode >= 0) {
				jsonIns.put("mode", mMode);
			}
			if (mStyle >= 0) {
				jsonIns.put("style", mStyle);
			}
			if (!TextUtils.isEmpty(mPass)) {
				jsonIns.put("pwd", mPass);
			}

			MeetingLog.log("CreateRoomTask.run, url=" + url + ", uid=" + uid);
			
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

			MeetingLog.log("CreateRoomTask.run, result=" + result);

			if (result != null) {
				JsonWrapper wrapper = new JsonWrapper(result);
				int rescode = wrapper.getInt("rescode");
				// vlid stays -1 when the server answers with a nonzero rescode and is read from
				// data.vlid only on 0; for example, rescode 0 with data vlid 42 reports (0, 42,
				// ...).
				int vlid = -1;
				if (rescode == 0) {
					JsonWrapper data = wrapper.getObject("data");
					vlid = data.getInt("vlid");
				}
				MeetingLog.debug("CreateRoomTask.run res: " + rescode + " vlid:" + vlid);
				mRoomTaskMgr.notifyCreateRoom(rescode, vlid, mName, mTag, mType, mMode, mStyle);
			} else {
				// no response: retry up to three times with growing delays
				if (mRetries < 3) {
					TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
					mRetries++;
				} else {
					// Exhausted retries and exceptions report vlid 0, unlike the -1 used when the
					// server rejects the request.
					mRoomTaskMgr.notifyCreateRoom(1, 0, mName, mTag, mType, mMode, mStyle);
				}
			}
		} catch (Exception e) {
			MeetingLog.error("CreateRoomTask.run, e=" + e.getMessage());
			mRoomTaskMgr.notifyCreateRoom(1, 0, mName, mTag, mType, mMode, mStyle);
		}
	}

	private int getRetryDelay(int retries) {
		return retries < 2 ? retry_times[retries] : retry_times[2];
	}
}

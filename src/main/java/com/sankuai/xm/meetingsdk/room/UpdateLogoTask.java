/*
 * Uploads a local image file as a room's logo and reports the new logo URL, thumbnail URL and
 * logo_uts to RoomTaskMgr.notifyUpdateLogo. The file at mLogoPath is the request body, sent to the
 * endpoint chosen by the environment type and selector 7, with the same session headers as the
 * other room tasks. A null reply reposts this same instance after 1000, 3000 and then 5000.
 * Invalid input, spent retries and exceptions all report code 17 with null URLs and logo_uts -1.
 */
package com.sankuai.xm.meetingsdk.room;

import android.text.TextUtils;

import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.io.File;
import java.util.ArrayList;

import unnamed.LoginSession;
import unnamed.JsonWrapper;
import unnamed.TaskScheduler;
import unnamed.FluentHttpRequest;

class UpdateLogoTask implements Runnable {
    private RoomTaskMgr mRoomTaskMgr = null;
    private int mVlid = 0;
    private String mLogoPath = null;
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000};
    
    public UpdateLogoTask(RoomTaskMgr mgr, int vlid, String logoPath) {
        mRoomTaskMgr = mgr;
        mVlid = vlid;
        mLogoPath = logoPath;
    }

    @Override
    public void run() {
        query();
    }
    
    private void query() {
        // A vlid of 0 or below, or an empty path, fails at once with code 17 and no upload.
        if (mVlid <= 0 || TextUtils.isEmpty(mLogoPath)) {
            MeetingLog.error("UpdateLogoTask.run invalid param. mVlid:" + mVlid + ", logo path:" + mLogoPath);
            mRoomTaskMgr.notifyUpdateLogo(17, mVlid, null, null, -1);
            return;
        }
        
        String url = HttpConst.getUrl(mRoomTaskMgr.getMeetingMgr().getLoginSdk().getEnvType(), 7);
        try {
            long uid = LoginSession.getInstance().getUid();
            String ck = LoginSession.getInstance().getImei();
            short appid = LoginSession.getInstance().getPort();
            
            MeetingLog.log("UpdateLogoTask.run, url=" + url + ", uid=" + uid + " mVlid: " + mVlid + " mLogoPath: " + mLogoPath);
            String result = null;
            FluentHttpRequest.setKeepAlive(true);
            result = FluentHttpRequest.post(url).prepare().readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(uid)).header("ck", ck).header("ai", Short.toString(appid)).header("dt", Integer.valueOf(1))
                    .send(new File(mLogoPath)).body();

            MeetingLog.log("UpdateLogoTask.run, result=" + result);
            
            if (null != result) {
                JsonWrapper result_json = new JsonWrapper(result);
                int res = result_json.getInt("rescode");
                new ArrayList<>();
                // The URLs and logo_uts are read only on rescode 0, under the room record's names.
                String logoUrl = null;
                String thumbUrl = null;
                long logoUts = -1;
                if (res == 0) {
                    JsonWrapper data = result_json.getObject("data");
                    logoUrl = data.getString("logourl");
                    thumbUrl = data.getString("thumbnail");
                    logoUts = data.getLong("logo_uts");
                }
                
                MeetingLog.debug("UpdateLogoTask.run res:" + res);
                // The server rescode is passed through unchanged, so a non-zero code arrives with
                // null URLs and -1.
                mRoomTaskMgr.notifyUpdateLogo(res, mVlid, logoUrl, thumbUrl, logoUts);
                return;
            } else {
                // Retries 0, 1 and 2 wait 1000, 3000 and 5000 before the same task runs again.
                if (mRetries < 3) {
                    TaskScheduler.getInstance().postDelayed(this, getRetryDelay(mRetries));
                    ++mRetries;
                    
                } else {
                    // Once the retries are spent, the failure code here is 17, not the 1 used by
                    // the query tasks.
                    mRoomTaskMgr.notifyUpdateLogo(17, mVlid, null, null, -1);
                }
            }
        } catch (Exception e) {
            MeetingLog.error("UpdateLogoTask.run, e=" + e.getMessage());
            mRoomTaskMgr.notifyUpdateLogo(17, mVlid, null, null, -1);
        }
    }
    
    private int getRetryDelay(int retries) {
        // Indexes 0 and 1 map directly, and 2 or more map to 5000.
        return retries < retry_times.length - 1 ? retry_times[retries] : retry_times[retry_times.length-1];
    }
}

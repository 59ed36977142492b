/*
 * Keeps a meeting connection alive with repeated pings. Each run sends one ping packet, raises the
 * ping counter held in MeetingMgr, and reposts itself on HighPriorityWorker five seconds later.
 * Once that counter reaches 3, the run reports a timeout instead and stops rescheduling.
 * setVlidUid must be called before the first post.
 */
package com.sankuai.xm.meetingsdk.meeting;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLPing;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import unnamed.HighPriorityWorker;
import unnamed.LoginSession;

class PingTask implements Runnable
{
    private MeetingMgr mMeetingMgr;

    private int vlid;
    private long uid;

    public PingTask(MeetingMgr mgr) 
    {
        mMeetingMgr = mgr;
    }

    public void setVlidUid(int vlid, long uid) 
    {
        this.vlid = vlid;
        this.uid = uid;
    }

    @Override
    public void run() 
    {
        // If the logged-in uid no longer matches the uid stored by setVlidUid, the task returns
        // without rescheduling, which ends the ping chain for good.
        if (LoginSession.getInstance().getUid() != uid) {
            return;
        }

        int times = mMeetingMgr.getPingTimes();
        // If the counter starts at 0 and nothing resets it, runs send at counts 0, 1 and 2. The
        // fourth run, about 15 seconds after the first, hits the timeout and stops.
        if (times >= 3) {
            mMeetingMgr.onVLPingTimeOut();
        } else {
            MeetingLog.log("MeetingMgr.sendping, times=" + times);
            sendPingProto();
            times++;
            mMeetingMgr.setPingTimes(times);
            HighPriorityWorker.getInstance().postDelayed(this, 5000);
        }
    }

    private void sendPingProto() 
    {
        PVLPing ping = new PVLPing();
        ping.vlid = vlid;
        ping.uid = LoginSession.getInstance().getUid();
        ping.deviceType = 1;
        mMeetingMgr.sendTransUp((short) 1099, ping.marshall());
    }

}

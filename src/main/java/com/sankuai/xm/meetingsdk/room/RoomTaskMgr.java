/*
 * Entry point for room operations. Each public request method builds a task bound to this manager
 * and posts it to TaskScheduler, and those tasks call back into the notify and on...Res methods
 * here. The callbacks cache successful results in the local database, mostly by posting DB tasks
 * to MeetingMgr's meeting worker, and then forward the result to the matching MeetingMgr notify
 * method. MeetingMgr is shared by every path: tasks read the login environment through
 * getMeetingMgr, and it supplies both the DB worker and the listener side.
 */
package com.sankuai.xm.meetingsdk.room;

import android.text.TextUtils;

import com.sankuai.xm.meetingsdk.db.task.DBAddCollectionTask;
import com.sankuai.xm.meetingsdk.db.task.DBAddRoomInfoTask;
import com.sankuai.xm.meetingsdk.db.task.DBBacthAddCollectionTask;
import com.sankuai.xm.meetingsdk.db.task.DBBacthAddMyRoomTask;
import com.sankuai.xm.meetingsdk.db.task.DBBatchAddRoomInfoTask;
import com.sankuai.xm.meetingsdk.db.task.DBRemoveCollectionTask;
import com.sankuai.xm.meetingsdk.meeting.MeetingMgr;
import com.sankuai.xm.meetingsdk.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskScheduler;

public class RoomTaskMgr {
    private MeetingMgr mMeetingMgr = null;
    
    public RoomTaskMgr(MeetingMgr mgr) {
        mMeetingMgr = mgr;
    }
    
    /**
     * Package-private so that tasks in this package can reach the login SDK for the environment
     * type.
     */
    MeetingMgr getMeetingMgr() {
        return mMeetingMgr;
    }
    
    public void createRoom(String name, String tag, int type, int limitmode, int style, String bulletin) {
        // A null or empty name is refused with code 17 and vlid 0, with no network call; bulletin
        // is not passed back.
        if (TextUtils.isEmpty(name)) {
            notifyCreateRoom(17, 0, name, tag, type, limitmode, style);
            return;
        }
        CreateRoomTask task = new CreateRoomTask(this, name, tag, type, limitmode, style, bulletin);
        TaskScheduler.getInstance().post(task);
    }
    
    public void queryMyRoom() {
        QueryMyRoomTask task = new QueryMyRoomTask(this);
        TaskScheduler.getInstance().post(task);
    }
    
    public void queryRoom(int offset, int limit) {
        QueryRoomTask task = new QueryRoomTask(this, offset, limit);
        TaskScheduler.getInstance().post(task);
    }
    
    public void queryRoomInfo(List<Integer> idList) {
        QueryRoomByIDTask task = new QueryRoomByIDTask(this, idList);
        TaskScheduler.getInstance().post(task);
    }
    
    public void searchRoom(String desc) {
        SearchRoomTask task = new SearchRoomTask(this, desc);
        TaskScheduler.getInstance().post(task);
    }
    
    public void updateRoom(int vlid, String name, String tag, int type, int limitmode, int style, String bulletin) {
        UpdateRoomTask task = new UpdateRoomTask(this, vlid, name, tag, type, limitmode, style, bulletin);
        TaskScheduler.getInstance().post(task);
    }
    
    public void updateLogo(int vlid, String logoPath) {
        UpdateLogoTask task = new UpdateLogoTask(this, vlid, logoPath);
        TaskScheduler.getInstance().post(task);
    }
    
    /**
     * Add and remove share one task type, and the boolean picks the operation.
     */
    public void addColletion(int vlid) {
        AddRemoveColletionTask task = new AddRemoveColletionTask(this, vlid, true);
        TaskScheduler.getInstance().post(task);
    }
    
    public void removeCollection(int vlid) {
        AddRemoveColletionTask task = new AddRemoveColletionTask(this, vlid, false);
        TaskScheduler.getInstance().post(task);
    }
    
    public void queryCollection() {
        QueryFavoriteTask task = new QueryFavoriteTask(this);
        TaskScheduler.getInstance().post(task);
    }
    
    public void queryRecommendation(int offset, int limit) {
        QueryRecommendationTask task = new QueryRecommendationTask(this, offset, limit);
        TaskScheduler.getInstance().post(task);
    }
    
    /**
     * On success, a partial RoomInfo holding only the values the caller sent is cached, and the
     * new vlid is recorded as one of the user's own rooms. Both DB writes are queued on the
     * meeting worker and are skipped when there is none.
     */
    public void notifyCreateRoom(int res, int vlid, String name, String tag, int type, int limitmode, int style) {
        //add to DB
        if (0 == res) {
            if (null != mMeetingMgr.getMeetingWorker()) {
                RoomInfo info = new RoomInfo();
                info.vlid = vlid;
                info.name = name;
                info.tag = tag;
                info.type = type;
                info.limitmode = limitmode;
                info.style = style;
                
                DBAddRoomInfoTask task = new DBAddRoomInfoTask(info);
                mMeetingMgr.getMeetingWorker().post(task);
                
                List<Integer> vlidList = new ArrayList<Integer>();
                vlidList.add(vlid);
                DBBacthAddMyRoomTask task2 = new DBBacthAddMyRoomTask(vlidList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        // Listeners are told on every outcome, including when the DB step was skipped.
        mMeetingMgr.notifyCreateRoom(res, vlid);
    }
    
    public void notifyQueryRoom(int res, List<RoomInfo> roomInfoList, int newOffset) {
        // Paged room results are only forwarded, never cached here.
        mMeetingMgr.notifyQueryRoom(res, roomInfoList, newOffset);
    }
    
    public void onQueryMyRoomRes(int res, ArrayList<RoomInfo> roomInfoList) {
        //add to DB
        if (0 == res) {
            // The own-room IDs and the room details are written by two separate batch tasks,
            // queued in that order.
            if (roomInfoList != null && !roomInfoList.isEmpty() && null != mMeetingMgr.getMeetingWorker()) {
                List<Integer> vlidList = new ArrayList<Integer>();
                for (RoomInfo info : roomInfoList) {
                    vlidList.add(info.vlid);
                }
                
                DBBacthAddMyRoomTask task = new DBBacthAddMyRoomTask(vlidList);
                mMeetingMgr.getMeetingWorker().post(task);
                
                DBBatchAddRoomInfoTask task2 = new DBBatchAddRoomInfoTask(roomInfoList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        mMeetingMgr.notifyQueryMyRoom(res, roomInfoList);
    }
    
    public void onSearchRoomRes(int res, String desc, ArrayList<RoomInfo> roomInfoList) {
        if (0 == res) {
            if (null != mMeetingMgr.getMeetingWorker()) {
                // On code 0, SearchRoomTask always passes a non-null list, possibly empty, and it
                // is cached as is.
                DBBatchAddRoomInfoTask task2 = new DBBatchAddRoomInfoTask(roomInfoList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        mMeetingMgr.notifySearchRoom(res, desc, roomInfoList);
    }
    
    public void onQueryRoomInfoRes(int res, List<Integer> idList, ArrayList<RoomInfo> roomInfoList) {
        if (0 == res) {
            if (null != mMeetingMgr.getMeetingWorker()) {
                // Refreshes the cached details for the queried IDs; these entries carry the
                // lastQryTs set by QueryRoomByIDTask.
                DBBatchAddRoomInfoTask task2 = new DBBatchAddRoomInfoTask(roomInfoList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        mMeetingMgr.notifyQueryRoomInfo(res, idList, roomInfoList);
    }
    
    public void notifyUpdateRoom(int res) {
        mMeetingMgr.notifyUpdateRoom(res);
    }
    
    public void notifyUpdateLogo(int res, int vlid, String logoUrl, String thumbUrl, long logo_uts) {
        mMeetingMgr.notifyUpdateLogo(res, vlid, logoUrl, thumbUrl, logo_uts);
    }
    
    public void onAddCollectionRes(int res, int vlid) {
        if (0 == res) {
            //add to db
            DBAddCollectionTask task2 = new DBAddCollectionTask(vlid);
            // Unlike the other callbacks, this DB change runs synchronously on the calling thread
            // through run(), so it finishes before listeners are notified.
            task2.run();
        }
        
        mMeetingMgr.notifyAddCollection(res, vlid);
    }
    
    public void onRemoveCollectionRes(int res, int vlid) {
        if (0 == res) {
            //remove from db
            DBRemoveCollectionTask task2 = new DBRemoveCollectionTask(vlid);
            // Runs inline as well, so the removal is done before notifyRemoveCollection.
            task2.run();
        }
        
        mMeetingMgr.notifyRemoveCollection(res, vlid);
    }
    
    public void onQueryFovariteRes(int res, List<Integer> idList) {
        if (0 == res) {
            //add to db
            if (null != mMeetingMgr.getMeetingWorker()) {
                // On success the favorite IDs are stored as collections by a batch task on the
                // meeting worker.
                DBBacthAddCollectionTask task2 = new DBBacthAddCollectionTask(idList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        
        mMeetingMgr.notifyQueryFovarite(res, idList);
    }
    
    public void onQueryRecommendationRes(int res, List<RoomInfo> roomInfoList, int newOffset) {
        if (0 == res) {
            // Only a non-null list is cached; the new offset is forwarded but not stored.
            if (null != roomInfoList) {
                //add to db
                DBBatchAddRoomInfoTask task2 = new DBBatchAddRoomInfoTask(roomInfoList);
                mMeetingMgr.getMeetingWorker().post(task2);
            }
        }
        
        mMeetingMgr.notifyQueryRecommendation(res, roomInfoList, newOffset);
    }
}

/*
 * Runnable that saves RoomInfo records through one addRoomInfos call on DBService's room info
 * table. Null or empty input leaves the list null, so run skips it.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.RoomInfoTable;
import com.sankuai.xm.meetingsdk.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class DBBatchAddRoomInfoTask implements Runnable {

    private List<RoomInfo> mRoomInfos = null;

    public DBBatchAddRoomInfoTask(RoomInfo info) {
        if (info != null) {
            if (mRoomInfos == null) {
                mRoomInfos = new ArrayList<>();
            }
            mRoomInfos.add(info);
        }
    }

    public DBBatchAddRoomInfoTask(List<RoomInfo> roomInfos) {
        if (roomInfos != null && !roomInfos.isEmpty()) {
            if (mRoomInfos == null) {
                mRoomInfos = new ArrayList<>();
            }
            // Copies into a new list; unlike the single-item tasks, vlid values are not checked
            // here.
            mRoomInfos.addAll(roomInfos);
        }
    }

    @Override
    public void run() {
        if (mRoomInfos != null && !mRoomInfos.isEmpty()) {
            RoomInfoTable roomInfoTable = DBService.getInstance().getRoomInfoTable();
            if (roomInfoTable != null) {
                roomInfoTable.addRoomInfos(mRoomInfos);
            }
        }
    }
}

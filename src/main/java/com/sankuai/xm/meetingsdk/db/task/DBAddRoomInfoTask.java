/*
 * Runnable that stores one RoomInfo through DBService's room info table. It skips a null info, a
 * vlid of 0, or a missing table.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.RoomInfoTable;
import com.sankuai.xm.meetingsdk.model.RoomInfo;

public class DBAddRoomInfoTask implements Runnable {

    private RoomInfo mRoomInfo = null;

    public DBAddRoomInfoTask(RoomInfo info) {
        mRoomInfo = info;
    }

    @Override
    public void run() {
        // The same zero-only check as the history task; negative ids pass through.
        if(mRoomInfo != null && mRoomInfo.vlid != 0) {
            RoomInfoTable roomInfoTable = DBService.getInstance().getRoomInfoTable();
            if (roomInfoTable != null) {
                roomInfoTable.addRoomInfo(mRoomInfo);
            }
        }
    }
}

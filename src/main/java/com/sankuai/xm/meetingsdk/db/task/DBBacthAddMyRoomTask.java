/*
 * Runnable that adds a batch of RoomMineInfo records to the mine rooms table in one addMyRooms
 * call. It builds the list from one record, from a list of records, or from vlids wrapped into new
 * records. Null or empty input leaves the list null, and run skips it.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.MineRoomsTable;
import com.sankuai.xm.meetingsdk.model.RoomMineInfo;

import java.util.ArrayList;
import java.util.List;

public class DBBacthAddMyRoomTask implements Runnable {
    private ArrayList<RoomMineInfo> mRoomMineInfos = null;

    public DBBacthAddMyRoomTask(RoomMineInfo roomCollectionInfo) {
        if (roomCollectionInfo != null) {
            if (mRoomMineInfos == null) {
                mRoomMineInfos = new ArrayList<>();
            }
            mRoomMineInfos.add(roomCollectionInfo);
        }
    }

    public DBBacthAddMyRoomTask(ArrayList<RoomMineInfo> roomMineInfos) {
        // The elements are copied into a task-owned list, so later changes to the caller's list
        // don't affect this batch.
        if (roomMineInfos != null && !roomMineInfos.isEmpty()) {
            if (mRoomMineInfos == null) {
                mRoomMineInfos = new ArrayList<>();
            }
            mRoomMineInfos.addAll(roomMineInfos);
        }
    }

    public DBBacthAddMyRoomTask(List<Integer> vlids) {
        if (vlids != null && !vlids.isEmpty()) {
            if (mRoomMineInfos == null) {
                mRoomMineInfos = new ArrayList<>();
            }
            // Each id becomes a record with only vlid set; no check is made on the value of the
            // id.
            for (Integer vlid : vlids) {
                RoomMineInfo info = new RoomMineInfo();
                info.vlid = vlid;
                mRoomMineInfos.add(info);
            }
        }
    }


    @Override
    public void run() {
        if (mRoomMineInfos != null && !mRoomMineInfos.isEmpty()) {
            MineRoomsTable mineRoomsTable = DBService.getInstance().getMineRoomsTable();
            if (mineRoomsTable != null) {
                // Called once with the whole batch.
                mineRoomsTable.addMyRooms(mRoomMineInfos);
            }
        }
    }
}

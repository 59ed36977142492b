/*
 * Runnable that adds a batch of room collection records in a single addCollection call. The batch
 * can come from one record, from a list of records, or from a list of vlids that are wrapped into
 * new records. Null or empty input leaves the list null, and run then does nothing.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.CollectionTable;
import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;

import java.util.ArrayList;
import java.util.List;

public class DBBacthAddCollectionTask implements Runnable {
    /**
     * Stays null unless a constructor got non-empty input; run checks for null before it uses the
     * list.
     */
    private ArrayList<RoomCollectionInfo> mRoomCollectionInfos = null;

    public DBBacthAddCollectionTask(RoomCollectionInfo roomCollectionInfo) {
        if (roomCollectionInfo != null) {
            if (mRoomCollectionInfos == null) {
                mRoomCollectionInfos = new ArrayList<>();
            }
            mRoomCollectionInfos.add(roomCollectionInfo);
        }
    }

    public DBBacthAddCollectionTask(ArrayList<RoomCollectionInfo> roomCollectionInfos) {
        // The records are copied into a new list, so later additions to the caller's list do not
        // change this batch.
        if (roomCollectionInfos != null && !roomCollectionInfos.isEmpty()) {
            if (mRoomCollectionInfos == null) {
                mRoomCollectionInfos = new ArrayList<>();
            }
            mRoomCollectionInfos.addAll(roomCollectionInfos);
        }
    }

    public DBBacthAddCollectionTask(List<Integer> vlids) {
        // Unlike DBAddCollectionTask, ids are not checked for being positive here; each one
        // becomes a record with only vlid set.
        if (vlids != null && !vlids.isEmpty()) {
            if (mRoomCollectionInfos == null) {
                mRoomCollectionInfos = new ArrayList<>();
            }
            for (Integer vlid : vlids) {
                RoomCollectionInfo info = new RoomCollectionInfo();
                info.vlid = vlid;
                mRoomCollectionInfos.add(info);
            }
        }
    }


    @Override
    public void run() {
        if (mRoomCollectionInfos != null && !mRoomCollectionInfos.isEmpty()) {
            CollectionTable collectionTable = DBService.getInstance().getCollectionTable();
            if (collectionTable != null) {
                // The whole batch goes to the table in one call, not one call per record.
                collectionTable.addCollection(mRoomCollectionInfos);
            }
        }
    }
}

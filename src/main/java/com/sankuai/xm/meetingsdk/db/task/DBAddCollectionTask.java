/*
 * Runnable that adds one room, given only by its vlid, to the collection table through the
 * DBService singleton. It does nothing when the vlid is not positive or when no collection table
 * is available.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.CollectionTable;
import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;

public class DBAddCollectionTask implements Runnable {
    private int mVlid;

    public DBAddCollectionTask(int vlid) {
        mVlid = vlid;
    }

    @Override
    public void run() {
    	// Zero and negative ids are skipped, so for example -1 never reaches the table.
    	if(mVlid > 0) {
            // The table is fetched when the task runs, not when it is built, so it reflects
            // DBService's state at that moment.
            CollectionTable collectionTable = DBService.getInstance().getCollectionTable();
            if (collectionTable != null) {
            	// Only vlid is set; every other field of the record keeps its default value.
            	RoomCollectionInfo roomCollectionInfo = new RoomCollectionInfo();
            	roomCollectionInfo.vlid = mVlid;
                collectionTable.addRoomCollectionInfo(roomCollectionInfo);
            }
    	}
    }
}

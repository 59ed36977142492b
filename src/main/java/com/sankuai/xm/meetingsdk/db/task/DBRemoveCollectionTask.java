/*
 * Runnable that deletes one room by vlid from the collection table through DBService.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.CollectionTable;

public class DBRemoveCollectionTask implements Runnable {
    private int mVlid;

    public DBRemoveCollectionTask(int vlid) {
        mVlid = vlid;
    }

    @Override
    public void run() {
    	// Ids of 0 or below are ignored, which matches the check in DBAddCollectionTask.
    	if(mVlid > 0) {
            CollectionTable collectionTable = DBService.getInstance().getCollectionTable();
            if (collectionTable != null) {
                collectionTable.deleteRoomCollectionInfo(mVlid);
            }
    	}
    }
}

/*
 * Runnable that writes one HistoryItem through the history table from DBService. It skips a null
 * item, a vlid of 0, or a missing table.
 */
package com.sankuai.xm.meetingsdk.db.task;

import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.HistoryTable;
import com.sankuai.xm.meetingsdk.model.HistoryItem;

/**
 * 添加最近访问历史
 */
public class DBAddHistoryTask implements Runnable {

    private HistoryItem mHistoryItem = null;

    public DBAddHistoryTask(HistoryItem historyItem) {
        mHistoryItem = historyItem;
    }

    @Override
    public void run() {
        // Only 0 is rejected here, so a negative vlid still gets written, unlike the collection
        // tasks, which need a positive id.
        if(mHistoryItem != null && mHistoryItem.vlid != 0) {
            HistoryTable historyTable = DBService.getInstance().getHistoryTable();
            if (historyTable != null) {
                historyTable.addHistory(mHistoryItem);
            }
        }
    }
}

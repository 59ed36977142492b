// Stands in for the DaoSession of the analytics SDK com.meituan.android.common.analyse,
// which no registry serves: hands out the DAOs of one open database.
package com.meituan.android.common.analyse.mtanalyse.dao;

import android.database.sqlite.SQLiteDatabase;

public class DaoSession {
    private final EventDao eventDao;

    DaoSession(SQLiteDatabase db) {
        eventDao = new EventDao(db);
    }

    public EventDao getEventDao() {
        return eventDao;
    }
}

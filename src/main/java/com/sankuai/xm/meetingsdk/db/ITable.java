/*
 * Contract DBService.release uses to drop each table's in-memory state.
 */
package com.sankuai.xm.meetingsdk.db;

public interface ITable {
    void clear();
}

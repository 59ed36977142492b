/*
 * Reads and writes group member rows in the gmember table of the database held by ImDBService.
 * Deletes and updates address rows by gid and uid. Every method is synchronized on the table
 * object and returns at once when the database is missing or closed. Writers use replace, so a row
 * that clashes on a unique key is overwritten. Batch writes run in one transaction, which is
 * rolled back if any step throws. Every method uses the same column mapping: gid from memberUid,
 * uid from joinTs, jts from role, role from nick, and jsonExt from avatarUrl.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMemberTable {
    /**
     * Per-group cache of members by user id; in this class it is only ever emptied, by clearCache.
     */
    public HashMap<Long, HashMap<Long,GroupMemberItem>> membersCache;
    final ImDBService manager;

    public GroupMemberTable(ImDBService manager) {
        this.manager = manager;
        this.membersCache = new HashMap<>();
    }

    /**
     * Empties each inner map before dropping the outer one, so anyone still holding an inner map
     * also sees it cleared.
     */
    public synchronized void clearCache() {
        for (Map.Entry<Long, HashMap<Long, GroupMemberItem>> item:this.membersCache.entrySet()) {
            HashMap<Long, GroupMemberItem> o = item.getValue();
            if (o != null) {
                o.clear();
            }
        }
        this.membersCache.clear();
    }

    /**
     * Returns the group's rows ordered by jts ascending. It returns null when the database is
     * closed, the query gives no cursor, or no row matches, so callers must handle null rather
     * than an empty list.
     */
    public synchronized ArrayList<GroupMemberItem> getMembers(long gid) {
        ArrayList<GroupMemberItem> members = null;
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return members;
        }
        String where = "gid=?";
        Cursor cursor = this.manager.db.query("gmember", null, where, new String[]{String.valueOf(gid)}, null, null, "jts ASC", null);
        if (cursor == null) {
            ImLog.error("DBService.getMembersFromDB, cursor == null for table gmember");
        } else if (cursor.getCount() == 0) {
            ImLog.error("DBService.getMembersFromDB, rows==0");
            cursor.close();
        } else {
            cursor.moveToFirst();
            members = new ArrayList();
            int idx_gid = cursor.getColumnIndex("gid");
            int idx_uid = cursor.getColumnIndex("uid");
            int idx_jts = cursor.getColumnIndex("jts");
            int idx_role = cursor.getColumnIndex("role");
            int idx_jsonExt = cursor.getColumnIndex("jsonExt");
            do {
                GroupMemberItem item = new GroupMemberItem();
                // Reads back with the same column-to-field mapping the writers use, so a stored
                // item comes back with the same field values.
                item.memberUid = cursor.getLong(idx_gid);
                item.joinTs = cursor.getLong(idx_uid);
                item.role = cursor.getLong(idx_jts);
                item.nick = cursor.getString(idx_role);
                item.avatarUrl = cursor.getString(idx_jsonExt);
                members.add(item);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * Writes a single row; failures are only logged and the caller gets no result.
     */
    public synchronized void addMember(GroupMemberItem item) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("gid", item.memberUid);
            cv.put("uid", item.joinTs);
            cv.put("jts", item.role);
            cv.put("role", item.nick);
            cv.put("jsonExt", item.avatarUrl);
            this.manager.db.replace("gmember", null, cv);
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.addMember, ex=" + e.getMessage());
        }
    }

    /**
     * Returns -1 for a closed database or for null or empty input, and 0 otherwise unless the
     * transaction throws. A single item goes through addMember, which only logs its errors, so
     * that path returns 0 even on failure.
     */
    public synchronized int addMembers(ArrayList<GroupMemberItem> mems) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            ImLog.error("DBService.addMembers, mDB is null or is not open");
            return -1;
        }
        if ((mems == null) || (mems.isEmpty())) {
            ImLog.error("DBService.addMembers, msgs is empty");
            return -1;
        }
        if (mems.size() <= 1) {
            for (GroupMemberItem item : mems) {
                addMember(item);
            }
            return 0;
        }
        // The start time is used only for the debug log of the batch duration.
        long btime = System.currentTimeMillis();
        int result = 0;
        try {
            this.manager.db.beginTransaction();
            for (GroupMemberItem item : mems) {
                ContentValues cv = new ContentValues();
                cv.put("gid", item.memberUid);
                cv.put("uid", item.joinTs);
                cv.put("jts", item.role);
                cv.put("role", item.nick);
                cv.put("jsonExt", item.avatarUrl);
                this.manager.db.replace("gmember", null, cv);
            }
            // Without this mark, endTransaction in the finally block rolls back every replace in
            // the batch.
            this.manager.db.setTransactionSuccessful();
        } catch (Exception e) {
            result = -1;
        } finally {
            // inTransaction keeps endTransaction from running when beginTransaction did not open
            // one.
            if (this.manager.db.inTransaction()) {
                this.manager.db.endTransaction();
            }
        }
        ImLog.debug("DBService.addMembers, use time=" + (System.currentTimeMillis() - btime) + ", mems.size=" + mems.size());
        return result;
    }

    public synchronized void delMember(long gid, long uid) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        try {
            String where = "gid=? and uid=?";
            this.manager.db.delete("gmember", where, new String[]{Long.toString(gid), Long.toString(uid)});
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.delMember, ex=" + e.getMessage());
        }
    }

    /**
     * Deletes the listed users from one group. Zero or one id goes through delMember; more ids run
     * in one transaction, so a failure removes none of them.
     */
    public synchronized void delMembers(long gid, ArrayList<Long> uids) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        if (uids.size() <= 1) {
            for (Long uid : uids) {
                delMember(gid, uid.longValue());
            }
            return;
        }
        try {
            this.manager.db.beginTransaction();
            for (Long uid : uids) {
                String where = "gid=? and uid=?";
                this.manager.db.delete("gmember", where, new String[]{Long.toString(gid), Long.toString(uid.longValue())});
            }
            this.manager.db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.delMember, ex=" + e.getMessage());
        } finally {
            if (this.manager.db.inTransaction()) {
                this.manager.db.endTransaction();
            }
        }
    }

    /**
     * Removes every member row of the group in one delete; errors are only logged.
     */
    public synchronized void clearGroupMembers(long gid) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        try {
            String where = "gid=?";
            this.manager.db.delete("gmember", where, new String[]{Long.toString(gid)});
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.delMembers, ex=" + e.getMessage());
        }
    }

    /**
     * Replaces the group's whole member list. The delete and all the inserts share one
     * transaction, so on failure the old rows stay. An empty list leaves the group with no rows.
     */
    public synchronized void replaceMembers(long gid, ArrayList<GroupMemberItem> mems) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        try {
            this.manager.db.beginTransaction();
            this.manager.db.delete("gmember", "gid=?", new String[]{Long.toString(gid)});
            for (GroupMemberItem item : mems) {
                ContentValues cv = new ContentValues();
                cv.put("gid", item.memberUid);
                cv.put("uid", item.joinTs);
                cv.put("jts", item.role);
                cv.put("role", item.nick);
                cv.put("jsonExt", item.avatarUrl);
                this.manager.db.replace("gmember", null, cv);
            }
            this.manager.db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.replaceMembers, ex=" + e.getMessage());
        } finally {
            if (this.manager.db.inTransaction()) {
                this.manager.db.endTransaction();
            }
        }
    }

    /**
     * Changes only the role column of one member row; if no row matches, update inserts nothing.
     */
    public synchronized void updateMemberRole(long gid, long uid, String role) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("role", role);

            this.manager.db.update("gmember", cv, "gid = ? and uid = ?", new String[]{Long.toString(gid), Long.toString(uid)});
        } catch (Exception e) {
            ImLog.error("DBService.GMemberTable.updateMemberRole, ex=" + e.getMessage());
        }
    }
}

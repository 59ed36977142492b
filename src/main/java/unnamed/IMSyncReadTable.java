/*
 * Stores read-sync records in the pub_sync_read table of the database held by a shared
 * PubDBService, keyed by chat id, chat type and peer uid. Every data method is synchronized on the
 * instance and first checks that the database handle exists and is open, returning nothing or null
 * if it does not. addSyncItem writes with replace and removeSyncItem deletes on all three key
 * columns. loadSyncItems and getSyncItem read cursor rows into PubSyncReadItem objects, and keep
 * no cache between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class IMSyncReadTable {
    /**
     * Shared service whose database field can be null or closed at any call, which is why each
     * data method re-checks it rather than caching the handle.
     */
    final PubDBService dbHelper;

    public IMSyncReadTable(PubDBService mDBService){
        dbHelper = mDBService;
    }
    /**
     * Nothing to clear: this table keeps no in-memory state.
     */
    public void reset() {
    }

    public  synchronized void addSyncItem(PubSyncReadItem item) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("chatId", item.chatId);
        cv.put("chatType", item.chatType);
        cv.put("peerUid", item.peerUid);
        cv.put("lstamp", item.lstamp);
        cv.put("rstamp", item.rstamp);

        try {
            // replace issues INSERT OR REPLACE, so a row that collides on a unique key in the
            // table is overwritten instead of failing; any exception is only logged, and the
            // caller gets no signal that the write was lost.
            dbHelper.database.replace("pub_sync_read", null, cv);
        } catch (Exception ex) {
            PubLog.debug("DBService.IMSyncReadTable.addSyncItem, ex=" + ex.getMessage());
        }
    }

    public  synchronized  void removeSyncItem(long chatId, long peerId, int chatType) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }

        PubLog.info("DBService.removeSyncItem, chatId=" + chatId + ",peerUid=" + peerId + ", chattype=" + chatType);

        String whereClause = "chatId=? and chatType=? and peerUid=?";

        try {
            // The argument order must follow the placeholders (chatId, chatType, peerUid), which
            // is not the order of the method's parameters (chatId, peerId, chatType).
            dbHelper.database.delete("pub_sync_read", whereClause, new String[] {Long.toString(chatId), Integer.toString(chatType), Long.toString(peerId)});
        } catch (Exception ex) {
            PubLog.debug("DBService.IMSyncReadTable.removeSyncItem, ex=" + ex.getMessage());
        }
    }

    /**
     * Returns null, not an empty list, when the database is unavailable, when the table has no
     * rows, or when the chatId column is missing, so callers must null-check.
     */
    public synchronized ArrayList<PubSyncReadItem> loadSyncItems() {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return null;
        }
        Cursor cursor = dbHelper.database.query("pub_sync_read", null, null, null, null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }

        cursor.moveToFirst();

        int col_chatid = cursor.getColumnIndex("chatId");
        int col_chattype = cursor.getColumnIndex("chatType");
        int col_peerid = cursor.getColumnIndex("peerUid");
        int col_lstamp = cursor.getColumnIndex("lstamp");
        int col_rstamp = cursor.getColumnIndex("rstamp");

        // Only the chatId index is verified; the other indexes are used exactly as getColumnIndex
        // returned them.
        if (col_chatid < 0) {
            PubLog.debug("DBService.loadSyncItems, col_chatid = " + col_chatid);
            cursor.close();
            return null;
        }

        ArrayList<PubSyncReadItem> sis = new ArrayList<PubSyncReadItem>();
        // A do-while is valid here because the row count was checked above, so moveToFirst landed
        // on a real row.
        do {
            PubSyncReadItem si = new PubSyncReadItem();
            si.chatId = cursor.getLong(col_chatid);
            si.chatType = cursor.getInt(col_chattype);
            si.peerUid = cursor.getLong(col_peerid);
            si.lstamp = cursor.getLong(col_lstamp);
            si.rstamp = cursor.getLong(col_rstamp);
            sis.add(si);
        } while(cursor.moveToNext());

        cursor.close();
        return sis;
    }

    public synchronized PubSyncReadItem getSyncItem(long chatId, long peerId, int chatType) {
        PubSyncReadItem psr = null;
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {

            return psr;
        }

        Cursor cursor = null;

        // with a peer, also accept the chat-wide row (peerUid=0), newest read stamp first
        if (peerId > 0) {
            cursor = dbHelper.database.query("pub_sync_read", null, "chatId=? and chatType=? and (peerUid=? or peerUid=0)",
                    new String[] {Long.toString(chatId), Integer.toString(chatType), Long.toString(peerId)}, null, null, "rstamp DESC", null);
        } else {
            // A peerId of zero or below matches only the chat-wide row, with no ordering, so if
            // several rows match, the first one the query yields is used.
            cursor = dbHelper.database.query("pub_sync_read", null, "chatId=? and chatType=? and peerUid=0",
                    new String[] {Long.toString(chatId), Integer.toString(chatType)}, null, null, null, null);
        }

        if (cursor == null) {
            PubLog.debug("DBService PubSyncReadItem search cursor is null");
            return psr;
        }

        if (cursor.getCount() <= 0) {
            PubLog.debug("DBService PubSyncReadItem search cursor size == 0");
            cursor.close();
            return psr;
        }

        // Only the first row is read; any other matching rows are ignored.
        cursor.moveToFirst();

        int col_chatid = cursor.getColumnIndex("chatId");
        int col_chattype = cursor.getColumnIndex("chatType");
        int col_peerid = cursor.getColumnIndex("peerUid");
        int col_lstamp = cursor.getColumnIndex("lstamp");
        int col_rstamp = cursor.getColumnIndex("rstamp");

        if (col_chatid < 0) {
            PubLog.debug("DBService.loadSyncItems, col_chatid = " + col_chatid);
            cursor.close();

            return psr;
        }

        psr = new PubSyncReadItem();
        psr.chatId = cursor.getLong(col_chatid);
        psr.chatType = cursor.getInt(col_chattype);
        psr.peerUid = cursor.getLong(col_peerid);
        psr.lstamp = cursor.getLong(col_lstamp);
        psr.rstamp = cursor.getLong(col_rstamp);

        cursor.close();

        return psr;
    }
}

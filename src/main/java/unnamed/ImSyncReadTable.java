/*
 * Keeps per-chat read stamps (lstamp and rstamp) in the msg_read_sync table and mirrors them in a
 * map keyed by chat id, chat type and peer app id through MessageConverter.buildKeyWithType.
 * loadSyncItems fills the map from the table, and addSyncItem uses the map to choose between
 * insert and update. The map should therefore be loaded first; otherwise a chat that already has a
 * row is treated as new and inserted again. Reads come only from the map.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImSyncReadTable {

    final ImDBService manager;
    /**
     * Holds the item objects themselves, so changing an item returned by a getter changes the
     * cache.
     */
    private HashMap<String, IMSyncReadItem> syncItems;

    public ImSyncReadTable(ImDBService manager) {
        this.manager = manager;
        this.syncItems = new HashMap();
    }

    /**
     * Clears only the map; the table rows remain.
     */
    public synchronized void clearSyncItems() {
        this.syncItems.clear();
    }

    public synchronized void loadSyncItems() {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }

        // Reads every row with no filter; a loaded row replaces any map entry with the same key.
        Cursor cursor = this.manager.db.query("msg_read_sync", null, null, null, null, null, null, null);

        if (cursor == null) {
            ImLog.error("DBService.loadSyncItems, cursor == null for table msg_read_sync");
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            int col_chatid = cursor.getColumnIndex("chatId");
            int col_chattype = cursor.getColumnIndex("chatType");
            int col_peer_appid = cursor.getColumnIndex("peerAppid");
            int col_lstamp = cursor.getColumnIndex("lstamp");
            int col_rstamp = cursor.getColumnIndex("rstamp");
            if (col_chatid < 0) {
                ImLog.error("DBService.loadSyncItems, col_chatid = " + col_chatid);
                cursor.close();
            } else {
                do {
                    IMSyncReadItem item = new IMSyncReadItem();
                    item.chatId = cursor.getLong(col_chatid);
                    item.chatType = cursor.getInt(col_chattype);
                    // peerAppid is read as a short, matching the short used in the key and in the
                    // where clauses.
                    item.peerAppid = cursor.getShort(col_peer_appid);
                    item.lstamp = cursor.getLong(col_lstamp);
                    item.rstamp = cursor.getLong(col_rstamp);

                    String key = MessageConverter.buildKeyWithType(item.chatId, item.chatType, item.peerAppid);
                    this.syncItems.put(key, item);
                }
                while (cursor.moveToNext());
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public synchronized void addSyncItem(IMSyncReadItem item) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        String key = MessageConverter.buildKeyWithType(item.chatId, item.chatType, item.peerAppid);
        IMSyncReadItem sitem = this.syncItems.get(key);
        // For a new key, the row is inserted and the caller's own item object is cached, and the
        // entry is cached even if the insert throws.
        if (sitem == null) {
            ContentValues cv = new ContentValues();
            cv.put("chatId", item.chatId);
            cv.put("chatType", item.chatType);
            cv.put("peerAppid", item.peerAppid);
            cv.put("lstamp", item.lstamp);
            cv.put("rstamp", item.rstamp);

            try {
                this.manager.db.insert("msg_read_sync", null, cv);
            } catch (Exception e) {

                ImLog.error("DBService.IMSyncReadTable.addSyncItem, ex=" + e.getMessage());
            }
            this.syncItems.put(key, item);
        } else {
            // For a known key, only the two stamps change, both in the cached item and in the row
            // matched by the three key columns.
            ContentValues cv = new ContentValues();
            cv.put("lstamp", item.lstamp);
            cv.put("rstamp", item.rstamp);
            sitem.lstamp = item.lstamp;
            sitem.rstamp = item.rstamp;
            try {
                this.manager.db.update("msg_read_sync", cv, "chatId=? and chatType=? and peerAppid=?", new String[] { Long.toString(item.chatId), Integer.toString(item.chatType), Short.toString(item.peerAppid) });
            } catch (Exception e) {
                ImLog.error("DBService.IMSyncReadTable.addSyncItem, ex=" + e.getMessage());
            }
        }
    }

    /**
     * With the database closed, the map entry is kept as well, because the early return comes
     * before the removal.
     */
    public synchronized void removeSyncItem(long peer, int chatType, short peerAppid) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }
        String key = MessageConverter.buildKeyWithType(peer, chatType, peerAppid);
        if (this.syncItems.containsKey(key)) {
            this.syncItems.remove(key);
        }
        try {
            this.manager.db.delete("msg_read_sync", "chatId=? and chatType=? and peerAppid=?", new String[] { Long.toString(peer), Integer.toString(chatType), Short.toString(peerAppid) });
        } catch (Exception e) {

            ImLog.error("DBService.IMSyncReadTable.removeSyncItem, ex=" + e.getMessage());
        }
    }

    /**
     * Returns a new list of the cached objects, skipping null values; the order follows the
     * HashMap and is unspecified.
     */
    public synchronized ArrayList<IMSyncReadItem> getAllSyncItems() {
        ArrayList syncs = new ArrayList();
        for (Map.Entry entry : this.syncItems.entrySet()) {
            IMSyncReadItem item = (IMSyncReadItem)entry.getValue();
            if (item != null) {
                syncs.add(item);
            }
        }
        return syncs;
    }

    /**
     * Answers from the map alone, so it finds nothing until loadSyncItems or addSyncItem has run,
     * and it works even with the database closed.
     */
    public synchronized IMSyncReadItem getSyncItem(long peer, int chatType, short peerAppid) {
        String key = MessageConverter.buildKeyWithType(peer, chatType, peerAppid);
        if (this.syncItems.containsKey(key)) {
            return this.syncItems.get(key);
        }
        return null;
    }
}

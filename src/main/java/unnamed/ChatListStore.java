/*
 * Keeps the rows of the "chat_list" table in a HashMap keyed by chat key, mirroring each change
 * into the database held by the shared ImDBService. loadChatList fills the map from the table,
 * addChatItem inserts or updates one row, and the update, unread, played and remove methods change
 * one field or row in both places. The read methods serve callers from the map alone and never
 * touch the database. Every method is synchronized on the store, so map and table change together.
 * Each writer first checks that the service's db is non-null and open, and changes nothing if it
 * is not.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatListStore {

    /**
     * Shared service whose db field is the SQLite handle used by every read and write here. It is
     * read on each call, never cached, so a reopened db is picked up.
     */
    final ImDBService dbService;
    /**
     * In-memory copy of the chat list, one ChatListInfo per "key" column value. Read methods
     * answer only from this map, so it must be filled by loadChatList or addChatItem before they
     * return anything.
     */
    private HashMap<String, ChatListInfo> chatItems;

    public ChatListStore(ImDBService dbService) {
        this.dbService = dbService;
        this.chatItems = new HashMap<String, ChatListInfo>();
    }

    /**
     * Empties only the map; the "chat_list" rows stay. A later loadChatList restores them.
     */
    public synchronized void clear() {
        this.chatItems.clear();
    }

    /**
     * Reads every row of "chat_list" into the map. The map is not cleared first, so loaded rows
     * replace cached entries with the same key and other cached entries stay. Rows come back
     * newest "sstamp" first, but the HashMap keeps no order. If two rows share a key, the later
     * (older-stamped) row wins.
     */
    public synchronized void loadChatList() {
        if (this.dbService.db == null || !this.dbService.db.isOpen()) {
            ImLog.error("DBService.loadChatList, mDB is null or is not open");
            return;
        }

        Cursor cursor = this.dbService.db.query("chat_list", (String[])null, (String)null, (String[])null, (String)null, (String)null, "sstamp DESC");
        if(cursor == null) {
            ImLog.error("DBService.loadChatList, cursor == null for table chat_list");
        } else if(cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            // Column indexes are looked up once, before the row loop, and reused for every row.
            int keyIndex = cursor.getColumnIndex("key");
            int peerAppidIndex = cursor.getColumnIndex("peerAppid");
            int categoryIndex = cursor.getColumnIndex("category");
            int unreadIndex = cursor.getColumnIndex("unread");
            int typeIndex = cursor.getColumnIndex("type");
            int msgIdIndex = cursor.getColumnIndex("msgid");
            int senderIndex = cursor.getColumnIndex("sender");
            int receiverIndex = cursor.getColumnIndex("recver");
            int stampIndex = cursor.getColumnIndex("sstamp");
            int msgStatusIndex = cursor.getColumnIndex("msgStatus");
            int fromNameIndex = cursor.getColumnIndex("fromName");
            int groupNameIndex = cursor.getColumnIndex("groupName");
            int msgUuidIndex = cursor.getColumnIndex("msgUuid");
            int contentIndex = cursor.getColumnIndex("content");
            int contentReserve1Index = cursor.getColumnIndex("content_reserve1");
            int contentReserve2Index = cursor.getColumnIndex("content_reserve2");
            int contentReserve3Index = cursor.getColumnIndex("content_reserve3");
            int reserveString1Index = cursor.getColumnIndex("reserve_string1");
            int reserveString2Index = cursor.getColumnIndex("reserve_string2");
            int reserveString3Index = cursor.getColumnIndex("reserve_string3");
            int reserve64_1Index = cursor.getColumnIndex("reserve64_1");
            int reserve64_2Index = cursor.getColumnIndex("reserve64_2");
            int reserve64_3Index = cursor.getColumnIndex("reserve64_3");
            int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
            int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
            int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
            int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
            int extensionIndex = cursor.getColumnIndex("extension");

            do {
                ChatListInfo info = new ChatListInfo();
                info.key = cursor.getString(keyIndex);
                // The column is read with getShort, so peerAppid keeps only a 16-bit value.
                info.peerAppid = cursor.getShort(peerAppidIndex);
                info.category = cursor.getInt(categoryIndex);
                info.unread = cursor.getInt(unreadIndex);
                info.type = cursor.getInt(typeIndex);
                info.msgid = cursor.getLong(msgIdIndex);
                info.sender = cursor.getLong(senderIndex);
                info.recver = cursor.getLong(receiverIndex);
                // The "sstamp" column is loaded into cts. addChatItem writes cts back to "sstamp",
                // so the two names refer to the same value.
                info.cts = cursor.getLong(stampIndex);
                info.msgStatus = cursor.getInt(msgStatusIndex);
                info.fromName = cursor.getString(fromNameIndex);
                info.groupName = cursor.getString(groupNameIndex);
                info.msgUuid = cursor.getString(msgUuidIndex);
                info.content = cursor.getString(contentIndex);
                info.content_reserve1 = cursor.getString(contentReserve1Index);
                info.content_reserve2 = cursor.getString(contentReserve2Index);
                info.content_reserve3 = cursor.getString(contentReserve3Index);
                info.reserve_string1 = cursor.getString(reserveString1Index);
                info.reserve_string2 = cursor.getString(reserveString2Index);
                info.reserve_string3 = cursor.getString(reserveString3Index);
                info.reserve64_1 = cursor.getLong(reserve64_1Index);
                info.reserve64_2 = cursor.getLong(reserve64_2Index);
                info.reserve64_3 = cursor.getLong(reserve64_3Index);
                info.reserve32_1 = cursor.getInt(reserve32_1Index);
                info.reserve32_2 = cursor.getInt(reserve32_2Index);
                info.reserve32_3 = cursor.getInt(reserve32_3Index);
                info.reserve32_4 = cursor.getInt(reserve32_4Index);
                info.extension = cursor.getString(extensionIndex);
                // a stored status of 3 is loaded as 4
                if(info.msgStatus == 3) {
                    info.msgStatus = 4;
                }

                // Rows are keyed by their "key" column. The loop runs at least once, because the
                // cursor holds at least one row.
                this.chatItems.put(info.key, info);
            } while(cursor.moveToNext());

            if(cursor != null) {
                cursor.close();
            }

            ImLog.debug("DBService.loadChatList, size=" + this.chatItems.size());
        }
    }

    /**
     * Writes one chat into both the map and the table. An unseen key is inserted as a new row. A
     * known key updates its row with every column except, by default, "unread". The map then holds
     * the caller's item object itself. That object is also changed, since it takes the stored
     * unread count when bit 2 is clear.
     */
    public synchronized void addChatItem(ChatListInfo item) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            ChatListInfo existing = this.chatItems.get(item.key);
            // New or existing is decided only by the map. A row that is in the table but was never
            // loaded takes the insert path.
            if(existing == null) {
                ContentValues values = new ContentValues();
                values.put("key", item.key);
                values.put("peerAppid", Short.valueOf(item.peerAppid));
                values.put("category", Integer.valueOf(item.category));
                values.put("unread", Integer.valueOf(item.unread));
                values.put("type", Integer.valueOf(item.type));
                values.put("msgid", Long.valueOf(item.msgid));
                values.put("sender", Long.valueOf(item.sender));
                values.put("recver", Long.valueOf(item.recver));
                values.put("sstamp", Long.valueOf(item.cts));
                values.put("msgStatus", Integer.valueOf(item.msgStatus));
                values.put("fromName", item.fromName);
                values.put("groupName", item.groupName);
                values.put("msgUuid", item.msgUuid);
                values.put("content", item.content);
                values.put("content_reserve1", item.content_reserve1);
                values.put("content_reserve2", item.content_reserve2);
                values.put("content_reserve3", item.content_reserve3);
                values.put("reserve_string1", item.reserve_string1);
                values.put("reserve_string2", item.reserve_string2);
                values.put("reserve_string3", item.reserve_string3);
                values.put("reserve64_1", Long.valueOf(item.reserve64_1));
                values.put("reserve64_2", Long.valueOf(item.reserve64_2));
                values.put("reserve64_3", Long.valueOf(item.reserve64_3));
                values.put("reserve32_1", Integer.valueOf(item.reserve32_1));
                values.put("reserve32_2", Integer.valueOf(item.reserve32_2));
                values.put("reserve32_3", Integer.valueOf(item.reserve32_3));
                values.put("reserve32_4", Integer.valueOf(item.reserve32_4));
                values.put("extension", item.extension);

                // A failed insert is only logged, and the item is still put into the map below.
                // After such a failure the map and the table can differ.
                try {
                    this.dbService.db.insert("chat_list", (String)null, values);
                } catch (Exception e) {
                    ImLog.error("DBService.addChatList, e=" + e.getMessage());
                }

                this.chatItems.put(item.key, item);
            } else {
                ContentValues values = new ContentValues();
                values.put("key", item.key);
                values.put("peerAppid", Short.valueOf(item.peerAppid));
                // flag bit 2: the item's unread count replaces the stored one
                if((item.reserve32_5 & 2) != 0) {
                    values.put("unread", Integer.valueOf(item.unread));
                } else {
                    item.unread = existing.unread;
                }

                values.put("category", Integer.valueOf(item.category));
                values.put("type", Integer.valueOf(item.type));
                values.put("msgid", Long.valueOf(item.msgid));
                values.put("sender", Long.valueOf(item.sender));
                values.put("recver", Long.valueOf(item.recver));
                values.put("sstamp", Long.valueOf(item.cts));
                values.put("msgStatus", Integer.valueOf(item.msgStatus));
                values.put("fromName", item.fromName);
                values.put("groupName", item.groupName);
                values.put("msgUuid", item.msgUuid);
                values.put("content", item.content);
                values.put("content_reserve1", item.content_reserve1);
                values.put("content_reserve2", item.content_reserve2);
                values.put("content_reserve3", item.content_reserve3);
                values.put("reserve_string1", item.reserve_string1);
                values.put("reserve_string2", item.reserve_string2);
                values.put("reserve_string3", item.reserve_string3);
                values.put("reserve64_1", Long.valueOf(item.reserve64_1));
                values.put("reserve64_2", Long.valueOf(item.reserve64_2));
                values.put("reserve64_3", Long.valueOf(item.reserve64_3));
                values.put("reserve32_1", Integer.valueOf(item.reserve32_1));
                values.put("reserve32_2", Integer.valueOf(item.reserve32_2));
                values.put("reserve32_3", Integer.valueOf(item.reserve32_3));
                values.put("reserve32_4", Integer.valueOf(item.reserve32_4));
                values.put("extension", item.extension);
                // existing.key equals item.key because the entry was found under that key, so
                // remove then put simply replaces the entry with the new object.
                this.chatItems.remove(existing.key);
                this.chatItems.put(item.key, item);

                try {
                    this.dbService.db.update("chat_list", values, "key=?", new String[]{item.key});
                } catch (Exception e) {
                    ImLog.error("DBService.addChatList, ex=" + e.getMessage());
                }
            }
        } else {
            ImLog.error("DBService.addChatList, mDB is null or is not open");
        }
    }

    /**
     * Applies addChatItem to each item. With two or more items, all the writes run inside one
     * database transaction instead of one per statement. A null or empty list does nothing.
     */
    public synchronized void addChatItems(List<ChatListInfo> items) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            if(items == null || items.isEmpty()) {
                return;
            }

            Iterator iterator;
            // A single item skips beginTransaction and goes straight to addChatItem.
            if(items.size() <= 1) {
                iterator = items.iterator();

                while(iterator.hasNext()) {
                    ChatListInfo item = (ChatListInfo)iterator.next();
                    this.addChatItem(item);
                }
            } else {
                this.dbService.db.beginTransaction();
                iterator = items.iterator();

                while(iterator.hasNext()) {
                    ChatListInfo item = (ChatListInfo)iterator.next();
                    // addChatItem is synchronized on the same object. Java monitors are reentrant,
                    // so this nested call does not block.
                    this.addChatItem(item);
                }

                // addChatItem catches its own insert and update exceptions, so a failed row is
                // logged and the loop still reaches the commit.
                this.dbService.db.setTransactionSuccessful();
                this.dbService.db.endTransaction();
            }
        } else {
            ImLog.error("DBService.addChatList, mDB is null or is not open");
        }
    }

    /**
     * Sets msgStatus in the cached entry and its row. A key that is not in the map is ignored,
     * even if the table holds that row.
     */
    public synchronized void updateMsgStatus(String key, int msgStatus) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            ChatListInfo info = this.chatItems.get(key);
            if(info != null) {
                info.msgStatus = msgStatus;
                ContentValues values = new ContentValues();
                values.put("msgStatus", Integer.valueOf(msgStatus));

                try {
                    this.dbService.db.update("chat_list", values, "key=?", new String[]{key});
                } catch (Exception e) {
                    ImLog.error("DBService.updateMsgStatus, ex=" + e.getMessage());
                }
            }
        } else {
            ImLog.error("DBService.updateMsgStatus, mDB is null or is not open");
        }
    }

    /**
     * Moves a chat's msgStatus to 11, but only when it is currently 9 or 7. The WHERE clause
     * applies that condition to the row, and the if below applies it to the cached entry. Example:
     * a status of 9 becomes 11, while a status of 4 is left as it is. A closed db is skipped
     * without a log line.
     */
    public synchronized void updateStatusToPlayed(String key) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            ChatListInfo info = this.chatItems.get(key);
            if(info != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("msgStatus", Integer.valueOf(11));
                    // Both status values are passed as strings because selection arguments are
                    // bound as text.
                    this.dbService.db.update("chat_list", values, "key=? and (msgStatus=? or msgStatus=?)", new String[]{key, Integer.toString(9), Integer.toString(7)});
                    if(info.msgStatus == 9 || info.msgStatus == 7) {
                        info.msgStatus = 11;
                    }
                } catch (Exception e) {
                    ImLog.error("DBService.updateStatusToPlayed, ex=" + e.getMessage());
                }
            }
        }

    }

    /**
     * Overwrites the unread count of a cached chat in both the map and the row. Unknown keys are
     * ignored.
     */
    public synchronized void setUnread(String key, int unread) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            ChatListInfo info = this.chatItems.get(key);
            if(info != null) {
                info.unread = unread;
                ContentValues values = new ContentValues();
                values.put("unread", Integer.valueOf(unread));

                try {
                    this.dbService.db.update("chat_list", values, "key=?", new String[]{key});
                } catch (Exception e) {
                    ImLog.error("DBService.setUnread, ex=" + e.getMessage());
                }
            }
        } else {
            ImLog.error("DBService.setUnread, mDB is null or is not open");
        }
    }

    /**
     * Returns a new list of every cached entry, in HashMap order. The entries are the stored
     * ChatListInfo instances, not the copy() results that getChat and getChats return, so changing
     * one changes the cache directly.
     */
    public synchronized ArrayList<ChatListInfo> getAllChats() {
        ArrayList list = new ArrayList();
        Iterator iterator = this.chatItems.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * Returns copy() of the cached entry, or null when the key is not cached.
     */
    public synchronized ChatListInfo getChat(String key) {
        return this.chatItems.containsKey(key)?this.chatItems.get(key).copy():null;
    }

    /**
     * Returns null when keys is null or empty. Otherwise it returns a list, possibly empty, that
     * holds copy() of each cached key, in the set's iteration order. Keys that are not cached are
     * skipped.
     */
    public synchronized ArrayList<ChatListInfo> getChats(Set<String> keys) {
        ArrayList list = null;
        if(keys != null && !keys.isEmpty()) {
            list = new ArrayList();
            Iterator iterator = keys.iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                if(this.chatItems.containsKey(key)) {
                    list.add(this.chatItems.get(key).copy());
                }
            }
        }

        return list;
    }

    /**
     * Drops the key from the map and deletes its row. The delete runs even when the key was not
     * cached, so rows that were never loaded are removed too. Errors are logged at debug level
     * only.
     */
    public synchronized void removeChatItem(String key) {
        if(this.dbService.db != null && this.dbService.db.isOpen()) {
            if(this.chatItems.containsKey(key)) {
                this.chatItems.remove(key);
            }

            try {
                this.dbService.db.delete("chat_list", "key=?", new String[]{key});
            } catch (Exception e) {
                ImLog.debug("DBService.removeChatList, ex=" + e.getMessage());
            }
        } else {
            ImLog.error("DBService.removeChatList, mDB is null or is not open");
        }
    }

    /**
     * Adds up unread over all cached chats, using int arithmetic. For example, unread counts of 2,
     * 0 and 5 give 7. An empty map gives 0. Chats that are in the table but were never loaded are
     * not counted.
     */
    public synchronized int getUnreadTotal() {
        int total = 0;
        Iterator iterator = this.chatItems.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            total += ((ChatListInfo)entry.getValue()).unread;
        }

        return total;
    }

}

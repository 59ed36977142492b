package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The public-account chat list in pub_chat_list, one row per pubUid and peerUid. Every call reads
 * or writes the database; while it is closed, reads give null, 0 or an empty list.
 */
public class PubChatListTable {
    final PubDBService dbHelper;

    public PubChatListTable(PubDBService dbHelper) {
        this.dbHelper = dbHelper;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = dbHelper.database;
        return db != null && db.isOpen() ? db : null;
    }

    /**
     * Adds the chat or replaces the stored row of the same pubUid and peerUid.
     */
    public synchronized void addChat(PubChatListInfo chat) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("pubUid", chat.pubUid);
        cv.put("peerUid", chat.peerUid);
        cv.put("sessionType", chat.sessionType);
        cv.put("unread", chat.unread);
        cv.put("msgType", chat.msgType);
        cv.put("msgId", chat.msgId);
        cv.put("toUid", chat.toUid);
        cv.put("fromUid", chat.fromUid);
        cv.put("cts", chat.cts);
        cv.put("status", chat.status);
        cv.put("fromName", chat.fromName);
        cv.put("msgUuid", chat.msgUuid);
        cv.put("content", chat.content);
        cv.put("title", chat.title);
        cv.put("url", chat.url);
        cv.put("description", chat.description);
        cv.put("extra", chat.extra);
        cv.put("note", chat.note);
        cv.put("meta", chat.meta);
        cv.put("subType", chat.subType);
        cv.put("duration", chat.duration);
        cv.put("width", chat.width);
        cv.put("height", chat.height);
        cv.put("size", chat.size);
        cv.put("endTime", chat.endTime);
        cv.put("repeatMode", chat.repeatMode);
        cv.put("extension", chat.extension);
        try {
            db.replace("pub_chat_list", null, cv);
        } catch (Exception e) {
            PubLog.debug("PubChatListTable.addChat, ex=" + e.getMessage());
        }
    }

    public synchronized PubChatListInfo getChat(long pubUid, long peerUid) {
        ArrayList<PubChatListInfo> list = query("pubUid=? and peerUid=?",
                new String[] {Long.toString(pubUid), Long.toString(peerUid)});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized ArrayList<PubChatListInfo> getAllChats() {
        return query(null, null);
    }

    /**
     * The chats of the given public accounts, each with the given peers.
     */
    public synchronized ArrayList<PubChatListInfo> getChats(HashMap<Long, Set<Long>> uidList) {
        ArrayList<PubChatListInfo> result = new ArrayList<PubChatListInfo>();
        if (uidList == null) {
            return result;
        }
        for (Map.Entry<Long, Set<Long>> entry : uidList.entrySet()) {
            for (Long peerUid : entry.getValue()) {
                PubChatListInfo chat = getChat(entry.getKey(), peerUid);
                if (chat != null) {
                    result.add(chat);
                }
            }
        }
        return result;
    }

    public synchronized void removeChat(long pubUid, long peerUid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete("pub_chat_list", "pubUid=? and peerUid=?",
                new String[] {Long.toString(pubUid), Long.toString(peerUid)});
    }

    public synchronized void resetUnread(long pubUid, long peerUid, int unread) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("unread", unread);
        db.update("pub_chat_list", cv, "pubUid=? and peerUid=?",
                new String[] {Long.toString(pubUid), Long.toString(peerUid)});
    }

    /**
     * The unread messages of all chats together.
     */
    public synchronized int getUnreadCount() {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select sum(unread) from pub_chat_list", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<PubChatListInfo> query(String where, String[] args) {
        ArrayList<PubChatListInfo> list = new ArrayList<PubChatListInfo>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.query("pub_chat_list", null, where, args, null, null, "cts DESC");
        try {
            while (cursor.moveToNext()) {
                PubChatListInfo chat = new PubChatListInfo();
                chat.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                chat.peerUid = cursor.getLong(cursor.getColumnIndex("peerUid"));
                chat.sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));
                chat.unread = cursor.getInt(cursor.getColumnIndex("unread"));
                chat.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                chat.msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
                chat.toUid = cursor.getLong(cursor.getColumnIndex("toUid"));
                chat.fromUid = cursor.getLong(cursor.getColumnIndex("fromUid"));
                chat.cts = cursor.getLong(cursor.getColumnIndex("cts"));
                chat.status = cursor.getInt(cursor.getColumnIndex("status"));
                chat.fromName = cursor.getString(cursor.getColumnIndex("fromName"));
                chat.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                chat.content = cursor.getString(cursor.getColumnIndex("content"));
                chat.title = cursor.getString(cursor.getColumnIndex("title"));
                chat.url = cursor.getString(cursor.getColumnIndex("url"));
                chat.description = cursor.getString(cursor.getColumnIndex("description"));
                chat.extra = cursor.getString(cursor.getColumnIndex("extra"));
                chat.note = cursor.getString(cursor.getColumnIndex("note"));
                chat.meta = cursor.getString(cursor.getColumnIndex("meta"));
                chat.subType = cursor.getInt(cursor.getColumnIndex("subType"));
                chat.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                chat.width = cursor.getInt(cursor.getColumnIndex("width"));
                chat.height = cursor.getInt(cursor.getColumnIndex("height"));
                chat.size = cursor.getLong(cursor.getColumnIndex("size"));
                chat.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                chat.repeatMode = cursor.getInt(cursor.getColumnIndex("repeatMode"));
                chat.extension = cursor.getString(cursor.getColumnIndex("extension"));
                list.add(chat);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

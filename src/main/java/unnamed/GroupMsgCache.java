/*
 * Caches group chat messages from the grp_msg_info SQLite table in memory, grouped by session id
 * and keyed by msgUuid, and applies most changes to both the cached objects and the table.
 * loadGrpMsgs fills a session's map in pages of up to 200 rows, newest first. It also writes a
 * PeerInfo for that session holding its last access time and whether more pages may exist, and
 * getGrpMsgs uses that PeerInfo to decide when to fetch an older page. addGrpMsg, addGrpMsgs and
 * clearMsgsBefore act only on a session whose map already exists, so a session has to be loaded,
 * for example through getGrpMsgs, before messages are added to it. Once sessionInfos holds 10
 * entries, each load first drops the session touched least recently. Every public method except
 * sortMsgs and searchMsgs is synchronized on the instance.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GroupMsgCache {
	/**
	 * Outer key is a session id (slId), inner key is msgUuid. A present but empty inner map still
	 * counts as loaded for isCached, which is how a session with no stored rows avoids being
	 * queried again on every getGrpMsgs call.
	 */
	private HashMap<Long, HashMap<String, MsgInfo>> msgCache;
	/**
	 * One PeerInfo per session that has gone through loadGrpMsgs: chatId holds the session id,
	 * msgId holds the last System.currentTimeMillis() value set by addCacheInfo or touchSession,
	 * and type holds the paging value written at the end of loadGrpMsgs. evictOldestSession picks
	 * its victims from this map, so this map's size, not msgCache's, decides when sessions are
	 * dropped.
	 */
	private HashMap<Long, PeerInfo> sessionInfos;
	/**
	 * Every database step reads dbHelper.db afresh and checks it for null and isOpen first. When
	 * it is null or closed, most methods log and return without changing the cache either;
	 * markSessionRead and markReadBefore still update cached statuses.
	 */
	final ImDBService dbHelper;
	
	public GroupMsgCache(ImDBService dbService) {
		dbHelper = dbService;
		msgCache = new HashMap<Long, HashMap<String,MsgInfo>>();
		sessionInfos = new HashMap<Long, PeerInfo>();
	}
	/**
	 * Empties each session map before dropping it, then forgets all PeerInfo entries, so the next
	 * getGrpMsgs or countUnreadMsgs reloads from the table. The table itself is not touched.
	 */
	public synchronized void clear() {
		for (Map.Entry<Long, HashMap<String, MsgInfo>> entry : msgCache.entrySet()) {
            HashMap<String, MsgInfo> msgs = entry.getValue();
            msgs.clear();
		}
		msgCache.clear();
		sessionInfos.clear();
	}
	/**
	 * Works only on the table: for every row sent by peerId, msgStatus 3 becomes 4 and 14 becomes
	 * 16. Cached MsgInfo objects keep their old status until a later load reads the row again and
	 * replaces them. Failures are logged and swallowed.
	 */
	public synchronized void adjustSenderStatus(long peerId) {
		if (dbHelper.db != null && dbHelper.db.isOpen()) {
			try {
				ContentValues values = new ContentValues();
				values.put("msgStatus", 4);
				dbHelper.db.update("grp_msg_info", values, "sender=? AND msgStatus=?",
						new String[] { Long.toString(peerId), Integer.toString(3) });
				
				// The same ContentValues is reused; this put replaces the value 4 set above, so
				// the second update writes 16 to rows at 14. Because it runs after the first
				// update, rows just set to 4 are not matched again.
				values.put("msgStatus", 16);
				dbHelper.db.update("grp_msg_info", values, "sender=? AND msgStatus=?", new String[] {
						Long.toString(peerId), Integer.toString(14) });
				ImLog.debug("DBService.GrpMsgTable.adjustStatus");
			} catch (Exception e) {
				ImLog.error("DBService.GrpMsgTable.adjustStatus, ex=" + e.getMessage());
			}
		}
	}
	
	/**
	 * Deletes every message of msg's session whose sstamp is strictly lower than msg.sstamp, first
	 * from the cached map and then from the table; msg itself and anything with an equal stamp
	 * stay. Example: stamps 100, 200 and 300 with msg.sstamp 200 leave 200 and 300.
	 */
	public synchronized void clearMsgsBefore(MsgInfo msg) {
		if (dbHelper.db != null && dbHelper.db.isOpen()) {
			HashMap<String, MsgInfo> cache = msgCache.get(msg.slId);
			// When the session has no cached map, nothing is deleted from the table either, so
			// callers must load the session first.
			if (cache == null) {
				ImLog.error("DBService.clearGrpMsgsBefore, cache is null, slId=" + msg.slId);
				return;
			}
			
			try {
				// 清除缓存中的消息
                for (Iterator<Map.Entry<String, MsgInfo>> it = cache.entrySet().iterator(); it.hasNext();) {
                	Map.Entry<String, MsgInfo> item = it.next();
                	MsgInfo item_msg = item.getValue();
                	if (item_msg.sstamp < msg.sstamp) {
                		it.remove();
                	}
                }
				
				// The table delete is not limited to what is cached, so rows older than any loaded
				// page are removed as well.
				dbHelper.db.delete("grp_msg_info", "slId=? and sstamp<?",
						new String[] { Long.toString(msg.slId), Long.toString(msg.sstamp) });
			} catch (Exception e) {
				e.printStackTrace();
				ImLog.error("MsgInfoTable.clearGrpMsgsBefore, ex=" + e.toString());
			}
		} else {
			ImLog.error("DBService.clearGrpMsgsBefore, mDB is null or is not open");
		}
	}

/**
 * Reads one page of at most 200 rows of session slId, newest first, and merges them into the
 * session's map by msgUuid, replacing cached objects with the same uuid. An sstamp of 0 means
 * start from the newest row; any other value reads only rows strictly older than it. Before adding
 * rows it may evict the least recently touched session, and afterwards it rewrites the session's
 * PeerInfo with a fresh access time. Returns false only when the database is closed or the query
 * yields no cursor; an empty result still returns true.
 */
public synchronized boolean loadGrpMsgs(long slId, long sstamp) {
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		Cursor cursor = null;
		// Both queries pass the page size as the LIMIT string "200" with ORDER BY sstamp DESC. A
		// session with 500 rows and sstamp 0 therefore yields its 200 newest.
		if (sstamp == 0) {
			cursor = dbHelper.db.query("grp_msg_info", null, "slId=?", new String[] { Long.toString(slId) }, null,
					null, "sstamp DESC", String.valueOf(200));
		} else {
			cursor = dbHelper.db.query("grp_msg_info", null, "slId=? and sstamp<?",
					new String[] { Long.toString(slId), Long.toString(sstamp) }, null, null, "sstamp DESC",
					String.valueOf(200));
		}

		if (cursor == null) {
			ImLog.error("DBService.loadGrpMsgs, cursor == null for table msg_info");
			return false;
		}

		long count = cursor.getCount();
		// An empty page still registers the session. A PeerInfo with type 0 stops getGrpMsgs from
		// asking for older pages, and the empty map makes isCached true. That map is added only
		// when none exists, so pages loaded earlier survive.
		if (count == 0) {
			ImLog.debug("DBService.loadGrpMsgs, cursor.getCount = 0!!");
			// 从数据库中没有找到会话,移除缓存
			removeCache();
			addCacheInfo(slId, 0);
			HashMap<String, MsgInfo> msgs = new HashMap<String, MsgInfo>();
			if (!msgCache.containsKey(slId))
				msgCache.put(slId, msgs);
			if (null != cursor)
				cursor.close();
			return true;
		}

		cursor.moveToFirst();
		int m = 0;
		// Eviction runs before addCacheInfo: at 10 or more entries one session is dropped first,
		// then this session's entry is written.
		removeCache();
		// Column positions are looked up once per cursor and reused for every row in the loop
		// below.
		int peerAppidIndex = cursor.getColumnIndex("peerAppid");
		int slIdIndex = cursor.getColumnIndex("slId");
		int typeIndex = cursor.getColumnIndex("type");
		int msgIdIndex = cursor.getColumnIndex("msgid");
		int senderIndex = cursor.getColumnIndex("sender");
		int recverIndex = cursor.getColumnIndex("recver");
		int sstampIndex = cursor.getColumnIndex("sstamp");
		int dirIndex = cursor.getColumnIndex("dir");
		int msgStatusIndex = cursor.getColumnIndex("msgStatus");
		int fileStatusIndex = cursor.getColumnIndex("fileStatus");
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
		int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
		int reserve64_5Index = cursor.getColumnIndex("reserve64_5");

		int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
		int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
		int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
		int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
		int reserve32_5Index = cursor.getColumnIndex("reserve32_5");

		int extensionIndex = cursor.getColumnIndex("extension");
		
		do {
			MsgInfo msg = new MsgInfo();
			msg.slId = cursor.getLong(slIdIndex);
			msg.peerAppid = cursor.getShort(peerAppidIndex);
			// category is not a column; every message built from grp_msg_info here is given 2.
			msg.category = 2;
			msg.msgtype = cursor.getInt(typeIndex);
			msg.msgId = cursor.getLong(msgIdIndex);
			msg.sender = cursor.getLong(senderIndex);
			msg.recver = cursor.getLong(recverIndex);
			msg.sstamp = cursor.getLong(sstampIndex);
			msg.dir = cursor.getInt(dirIndex);
			msg.msgStatus = cursor.getInt(msgStatusIndex);
			msg.fileStatus = cursor.getInt(fileStatusIndex);
			msg.fromName = cursor.getString(fromNameIndex);
			msg.groupName = cursor.getString(groupNameIndex);
			msg.msgUuid = cursor.getString(msgUuidIndex);

			msg.content = cursor.getString(contentIndex);
			msg.content_reserve1 = cursor.getString(contentReserve1Index);
			msg.content_reserve2 = cursor.getString(contentReserve2Index);
			msg.content_reserve3 = cursor.getString(contentReserve3Index);

			msg.reserve_string1 = cursor.getString(reserveString1Index);
			msg.reserve_string2 = cursor.getString(reserveString2Index);
			msg.reserve_string3 = cursor.getString(reserveString3Index);

			msg.reserve64_1 = cursor.getLong(reserve64_1Index);
			msg.reserve64_2 = cursor.getLong(reserve64_2Index);
			msg.reserve64_3 = cursor.getLong(reserve64_3Index);
			msg.reserve64_4 = cursor.getLong(reserve64_4Index);
			msg.reserve64_5 = cursor.getLong(reserve64_5Index);

			msg.reserve32_1 = cursor.getInt(reserve32_1Index);
			msg.reserve32_2 = cursor.getInt(reserve32_2Index);
			msg.reserve32_3 = cursor.getInt(reserve32_3Index);
			msg.reserve32_4 = cursor.getInt(reserve32_4Index);
			msg.reserve32_5 = cursor.getInt(reserve32_5Index);

			msg.extension = cursor.getString(extensionIndex);

			// Rows are keyed by msgUuid, so a uuid already cached, for example from an earlier
			// page, is replaced by the freshly read object. m counts rows read, not new keys.
			if (msgCache.containsKey(slId)) {
				msgCache.get(slId).put(msg.msgUuid, msg);
			} else {
				HashMap<String, MsgInfo> map = new HashMap<String, MsgInfo>();
				map.put(msg.msgUuid, msg);
				msgCache.put(slId, map);
			}
			++m;
		} while (cursor.moveToNext());
		
		// type is the loaded row count only when a full page of 200 rows was counted, and 0 otherwise.
		// getGrpMsgs fetches older pages only for a session whose type is above zero.
		addCacheInfo(slId, count >= 200 ? m : 0);
		if (null != cursor)
			cursor.close();
		ImLog.debug("DBService.loadGrpMsgs, size=" + m);
	} else {
		ImLog.error("DBService.loadGrpMsgs, mDB is null");
		return false;
	}

	return true;
}

/**
 * True as soon as a map exists for slId, even an empty one, so an empty session is not reloaded by
 * getGrpMsgs. It says nothing about whether older pages remain in the table.
 */
public synchronized boolean isCached(long slId) {
	return msgCache.containsKey(slId);
}

/**
 * Refreshes the access time that evictOldestSession compares. Sessions without a PeerInfo entry
 * are ignored, so touching never registers a session.
 */
public synchronized void touchSession(long slId) {
	PeerInfo info = sessionInfos.get(slId);
	if (info != null)
		info.msgId = System.currentTimeMillis();
}

/**
 * Drops the message map of whichever session evictOldestSession picked. That session's PeerInfo is
 * already gone, so a later getGrpMsgs for it finds no map and reloads from the table.
 */
private synchronized void removeCache() {
	// 加新的会话到缓存时,移除缓存处理
	long delSessId = evictOldestSession();

	if (delSessId != 0) {	
		// 移除多余的缓存
		HashMap<String, MsgInfo> msgs = msgCache.get(delSessId);
		if (msgs != null)
			msgs.clear();
		
		msgCache.remove(delSessId);
		
		ImLog.debug("DBService.removeCache, delSid=" + delSessId);
	}
}

/**
 * Always replaces the session's PeerInfo with a new object, so an earlier type is lost. Type 0
 * turns off older-page loading in getGrpMsgs, and a positive value keeps it on.
 */
private synchronized void addCacheInfo(long sessId, int type) {
	PeerInfo info = new PeerInfo();
	info.chatId = sessId;
	info.msgId = System.currentTimeMillis();
	info.type = type;
	sessionInfos.put(sessId, info);
}
/**
 * 添加群消息
 * 
 * @param msg
 * @return 1 表示成功, 2 表示失败
 */
public synchronized int addGrpMsg(MsgInfo msg) {
	// Starts as failure, so a closed database falls through to return 2 without touching the
	// cache.
	int result = 2;
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		// The null check comes after the database check, so with a closed database a null msg is
		// reported as the database error.
		if (null == msg) {
			ImLog.error("DBService.addGrpMsg, msg is null");
			return 2;
		}

		// Adding never creates a session map. A message for a session that has not been loaded is
		// rejected with 2 and is not written to the table.
		HashMap<String, MsgInfo> cache = msgCache.get(msg.slId);
		if (cache == null) {
			ImLog.error("DBService.addGrpMsg, cache is null, slId=" + msg.slId);
			return 2;
		}
		
		// A known msgUuid switches from insert to a partial update, so resending a message with
		// the same uuid does not create a second row through this method.
		MsgInfo _msg = cache.get(msg.msgUuid);
		if (null == _msg) {
			// The insert path writes every column from msg, including reserve64_2 to reserve64_5
			// and reserve32_5, which the update path below never changes.
			ContentValues values = new ContentValues();
			values.put("peerAppid", msg.peerAppid);
			values.put("slId", msg.slId);
			values.put("type", msg.msgtype);
			values.put("msgid", msg.msgId);
			values.put("sender", msg.sender);
			values.put("recver", msg.recver);
			values.put("sstamp", msg.sstamp);
			values.put("dir", msg.dir);
			values.put("msgStatus", msg.msgStatus);
			values.put("fileStatus", msg.fileStatus);
			values.put("fromName", msg.fromName);
			values.put("groupName", msg.groupName);
			values.put("msgUuid", msg.msgUuid);
			values.put("content", msg.content);
			values.put("content_reserve1", msg.content_reserve1);
			values.put("content_reserve2", msg.content_reserve2);
			values.put("content_reserve3", msg.content_reserve3);
			values.put("reserve_string1", msg.reserve_string1);
			values.put("reserve_string2", msg.reserve_string2);
			values.put("reserve_string3", msg.reserve_string3);
			values.put("reserve64_1", msg.reserve64_1);
			values.put("reserve64_2", msg.reserve64_2);
			values.put("reserve64_3", msg.reserve64_3);
			values.put("reserve64_4", msg.reserve64_4);
			values.put("reserve64_5", msg.reserve64_5);
			values.put("reserve32_1", msg.reserve32_1);
			values.put("reserve32_2", msg.reserve32_2);
			values.put("reserve32_3", msg.reserve32_3);
			values.put("reserve32_4", msg.reserve32_4);
			values.put("reserve32_5", msg.reserve32_5);

			values.put("extension", msg.extension);
			
			try {
				// The cache entry is added only after insert returns, so an exception from insert
				// leaves the map as it was. The incoming msg object itself becomes the cached
				// instance.
				dbHelper.db.insert("grp_msg_info", null, values);
				//添加到群消息缓存
				cache.put(msg.msgUuid, msg);
				result = 1;
			} catch (Exception e) {
				ImLog.error("DBService.addGrpMsg, e=" + e.getMessage());
				result = 2;
			}
		} else {
			// Each set bit in msg.flag copies one field into the cached object and into the
			// update. Example: flag 0x0A (0x02 | 0x08) changes msgStatus and content and nothing
			// else. peerAppid, sender, recver, dir, fromName, groupName, reserve64_2 to
			// reserve64_5 and reserve32_5 have no bit and cannot be changed here.
			ContentValues values = new ContentValues();
			if ((msg.flag & 0x20000) != 0) {
				_msg.msgtype = msg.msgtype;
				values.put("type", msg.msgtype);
			}

			if ((msg.flag & 0x01) != 0) {
				_msg.msgId = msg.msgId;
				values.put("msgid", msg.msgId);
			}

			if ((msg.flag & 0x02) != 0) {
				_msg.msgStatus = msg.msgStatus;
				values.put("msgStatus", msg.msgStatus);
			}

			if ((msg.flag & 0x04) != 0) {
				_msg.fileStatus = msg.fileStatus;
				values.put("fileStatus", msg.fileStatus);
			}
			
			if ((msg.flag & 0x08) != 0) {
				_msg.content = msg.content;
				values.put("content", msg.content);
			}
			
			if ((msg.flag & 0x10) != 0) {
				_msg.content_reserve1 = msg.content_reserve1;
				values.put("content_reserve1", msg.content_reserve1);
			}
			
			if ((msg.flag & 0x20) != 0) {
				_msg.content_reserve2 = msg.content_reserve2;
				values.put("content_reserve2", msg.content_reserve2);
			}
			
			if ((msg.flag & 0x40) != 0) {
				_msg.content_reserve3 = msg.content_reserve3;
				values.put("content_reserve3", msg.content_reserve3);
			}
			
			if ((msg.flag & 0x80) != 0) {
				_msg.reserve_string1 = msg.reserve_string1;
				values.put("reserve_string1", msg.reserve_string1);
			}
			
			if ((msg.flag & 0x100) != 0) {
				_msg.reserve_string2 = msg.reserve_string2;
				values.put("reserve_string2", msg.reserve_string2);
			}
			
			if ((msg.flag & 0x200) != 0) {
				_msg.reserve_string3 = msg.reserve_string3;
				values.put("reserve_string3", msg.reserve_string3);
			}
			
			if ((msg.flag & 0x400) != 0) {
				_msg.reserve32_1 = msg.reserve32_1;
				values.put("reserve32_1", msg.reserve32_1);
			}
			
			if ((msg.flag & 0x800) != 0) {
				_msg.reserve32_2 = msg.reserve32_2;
				values.put("reserve32_2", msg.reserve32_2);
			}
			
			if ((msg.flag & 0x1000) != 0) {
				_msg.reserve32_3 = msg.reserve32_3;
				values.put("reserve32_3", msg.reserve32_3);
			}
			
			if ((msg.flag & 0x2000) != 0) {
				_msg.reserve32_4 = msg.reserve32_4;
				values.put("reserve32_4", msg.reserve32_4);
			}
			
			if ((msg.flag & 0x4000) != 0) {
				_msg.reserve64_1 = msg.reserve64_1;
				values.put("reserve64_1", msg.reserve64_1);
			}
			
			if ((msg.flag & 0x8000) != 0) {
				_msg.sstamp = msg.sstamp;
				values.put("sstamp", msg.sstamp);
			}
			
			if ((msg.flag & 0x10000) != 0) {
				_msg.extension = msg.extension;
				values.put("extension", msg.extension);
			}
			
			// With no flag bit set, values is empty and SQLiteDatabase.update throws
			// IllegalArgumentException. It is caught here, so the call returns 2 and the cached
			// object stays unchanged.
			try {
				dbHelper.db.update("grp_msg_info", values, "msgUuid=?", new String[] { msg.msgUuid });
				result = 1;
			} catch (Exception e) {
				ImLog.error("DBService.addGrpMsg, ex=" + e.getMessage());
			}
		}

		// Runs after both insert and update, whatever the result, so any write attempt refreshes
		// the session's access time for eviction.
		this.touchSession(msg.slId);
	} else {
		ImLog.error("DBService.addGrpMsg, mDB is null or is not open");
	}

	return result;
}

/**
 * 添加群消息列表
 * 
 * @param msgs, 消息列表
 * @return 1 表示成功, 2 表示失败
 */
public synchronized int addGrpMsgs(long sessionId, ArrayList<MsgInfo> msgs) {
	// Starts as success; only the early checks, the single-message delegate or the batch catch
	// change it to 2.
	int result = 1;
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		if (null == msgs || msgs.isEmpty()) {
			ImLog.error("DBService.addGrpMsgs, msgs is empty");
			return 2;
		}

		long start = System.currentTimeMillis();

		// As in addGrpMsg, the session named by sessionId must already have a map; otherwise
		// nothing is written and 2 is returned.
		HashMap<String, MsgInfo> cache = msgCache.get(sessionId);
		if (cache == null) {
			ImLog.error("DBService.addGrpMsg, cache is null, slId=" + sessionId);
			return 2;
		}
		
		// A list of exactly one message goes through addGrpMsg, which files it under msg.slId
		// rather than sessionId and skips the transaction. The result is that call's return value.
		if (msgs.size() <= 1) {
			for (MsgInfo msg : msgs) {
				result = this.addGrpMsg(msg);
			}
		} else {
			// Shallow snapshot of the map, taken before any write, so the catch below can put the
			// same entries back.
			HashMap<String, MsgInfo> before = new HashMap<String, MsgInfo>(cache);
			// All inserts and updates share one transaction, which commits only if
			// setTransactionSuccessful is reached. An exception midway therefore rolls back rows
			// written earlier in the loop, and the catch restores the map to match.
			dbHelper.db.beginTransaction();
			try {
				for (MsgInfo msg : msgs) {
					MsgInfo _msg = cache.get(msg.msgUuid);
					if (_msg == null) {
						ContentValues values = new ContentValues();
						values.put("peerAppid", msg.peerAppid);
						values.put("slId", msg.slId);
						values.put("type", msg.msgtype);
						values.put("msgid", msg.msgId);
						values.put("sender", msg.sender);
						values.put("recver", msg.recver);
						values.put("sstamp", msg.sstamp);
						values.put("dir", msg.dir);
						values.put("msgStatus", msg.msgStatus);
						values.put("fileStatus", msg.fileStatus);
						values.put("fromName", msg.fromName);
						values.put("groupName", msg.groupName);
						values.put("msgUuid", msg.msgUuid);

						values.put("content", msg.content);
						values.put("content_reserve1", msg.content_reserve1);
						values.put("content_reserve2", msg.content_reserve2);
						values.put("content_reserve3", msg.content_reserve3);

						values.put("reserve_string1", msg.reserve_string1);
						values.put("reserve_string2", msg.reserve_string2);
						values.put("reserve_string3", msg.reserve_string3);

						values.put("reserve64_1", msg.reserve64_1);
						values.put("reserve64_2", msg.reserve64_2);
						values.put("reserve64_3", msg.reserve64_3);
						values.put("reserve64_4", msg.reserve64_4);
						values.put("reserve64_5", msg.reserve64_5);

						values.put("reserve32_1", msg.reserve32_1);
						values.put("reserve32_2", msg.reserve32_2);
						values.put("reserve32_3", msg.reserve32_3);
						values.put("reserve32_4", msg.reserve32_4);
						values.put("reserve32_5", msg.reserve32_5);

						values.put("extension", msg.extension);
						
						dbHelper.db.insert("grp_msg_info", null, values);
					} else {
						// The update is applied to a copy, not the cached instance, so the objects
						// held in before stay unchanged and restoring the snapshot after a failure
						// really reverts them.
						_msg = _msg.copy();
						ContentValues values = new ContentValues();

						if ((msg.flag & 0x20000) != 0) {
							_msg.msgtype = msg.msgtype;
							values.put("type", msg.msgtype);
						}

						if ((msg.flag & 0x01) != 0) {
							_msg.msgId = msg.msgId;
							values.put("msgid", msg.msgId);
						}

						if ((msg.flag & 0x02) != 0) {
							_msg.msgStatus = msg.msgStatus;
							values.put("msgStatus", msg.msgStatus);
						}

						if ((msg.flag & 0x04) != 0) {
							_msg.fileStatus = msg.fileStatus;
							values.put("fileStatus", msg.fileStatus);
						}

						if ((msg.flag & 0x08) != 0) {
							_msg.content = msg.content;
							values.put("content", msg.content);
						}

						if ((msg.flag & 0x10) != 0) {
							_msg.content_reserve1 = msg.content_reserve1;
							values.put("content_reserve1", msg.content_reserve1);
						}
						if ((msg.flag & 0x20) != 0) {
							_msg.content_reserve2 = msg.content_reserve2;
							values.put("content_reserve2", msg.content_reserve2);
						}
						if ((msg.flag & 0x40) != 0) {
							_msg.content_reserve3 = msg.content_reserve3;
							values.put("content_reserve3", msg.content_reserve3);
						}

						if ((msg.flag & 0x80) != 0) {
							_msg.reserve_string1 = msg.reserve_string1;
							values.put("reserve_string1", msg.reserve_string1);
						}
						if ((msg.flag & 0x100) != 0) {
							_msg.reserve_string2 = msg.reserve_string2;
							values.put("reserve_string2", msg.reserve_string2);
						}
						if ((msg.flag & 0x200) != 0) {
							_msg.reserve_string3 = msg.reserve_string3;
							values.put("reserve_string3", msg.reserve_string3);
						}

						if ((msg.flag & 0x400) != 0) {
							_msg.reserve32_1 = msg.reserve32_1;
							values.put("reserve32_1", msg.reserve32_1);
						}
						if ((msg.flag & 0x800) != 0) {
							_msg.reserve32_2 = msg.reserve32_2;
							values.put("reserve32_2", msg.reserve32_2);
						}
						if ((msg.flag & 0x1000) != 0) {
							_msg.reserve32_3 = msg.reserve32_3;
							values.put("reserve32_3", msg.reserve32_3);
						}
						if ((msg.flag & 0x2000) != 0) {
							_msg.reserve32_4 = msg.reserve32_4;
							values.put("reserve32_4", msg.reserve32_4);
						}

						if ((msg.flag & 0x4000) != 0) {
							_msg.reserve64_1 = msg.reserve64_1;
							values.put("reserve64_1", msg.reserve64_1);
						}

						if ((msg.flag & 0x8000) != 0) {
							_msg.sstamp = msg.sstamp;
							values.put("sstamp", msg.sstamp);
						}

						if ((msg.flag & 0x10000) != 0) {
							_msg.extension = msg.extension;
							values.put("extension", msg.extension);
						}
						
						// Unlike in addGrpMsg, an update that throws here aborts the whole batch
						// through the catch below. An empty values set, when no flag bit is set,
						// is one such case.
						dbHelper.db.update("grp_msg_info", values, "msgUuid=?", new String[] { msg.msgUuid });
					}
					// A new message is cached as the incoming object, an updated one as the
					// patched _msg. Every message goes into sessionId's map, so all messages in
					// the list should belong to that session.
					cache.put(msg.msgUuid, _msg == null ? msg : _msg);// 添加到群消息缓存
				}
				dbHelper.db.setTransactionSuccessful();
			} catch (Exception e) {
				// Cache and table both return to their state before the call, so no partial batch
				// is kept.
				ImLog.error("DBService.addGrpMsgs, ex=" + e.toString());
				cache.clear();
				cache.putAll(before);
				result = 2;
			} finally {
				// endTransaction is called only while a transaction is still open on this thread.
				if (dbHelper.db.inTransaction()) {
					dbHelper.db.endTransaction();
				}
			}

			// Batch path only, since the single-message path already touched the session inside
			// addGrpMsg. It runs even when the batch failed.
			this.touchSession(sessionId);
		}

		ImLog.debug("DBService.addGrpMsgs, use time=" + (System.currentTimeMillis() - start) + ", msgs.size="
				+ msgs.size());
	} else {
		ImLog.error("DBService.addGrpMsgs, mDB is null or is not open");
		return 2;
	}
	return result;

}

/**
 * 获取某个群会话的消息从最新到旧(但不含lastSStamp)的cnt条消息
 * 
 * @param sessionId
 *            , 会话id
 * @param lastSStamp
 *            , 时间戳, 为0时从最新的消息开始
 * @param cnt
 *            , 要读取的消息条数
 * 
 * @return 消息列表
 */
public synchronized ArrayList<MsgInfo> getGrpMsgs(long sessionId, long lastSStamp, int cnt) {
	// Results are the cached MsgInfo instances, not copies, so a caller that edits them edits the
	// cache.
	ArrayList<MsgInfo> msgs = new ArrayList<MsgInfo>();
	// Only the first call for a session reads from the table here, and the page chosen depends on
	// lastSStamp. A first call with lastSStamp above 0 loads rows older than it, not the newest.
	if (!isCached(sessionId)) {
		loadGrpMsgs(sessionId, lastSStamp);
	}
	HashMap<String, MsgInfo> cache = msgCache.get(sessionId);
	if (cache == null || cache.isEmpty()) {
		ImLog.debug("DBService.getGrpMsgs, cache is empty, slId=" + sessionId);
		return msgs;
	}
	
	int gotCnt = 0;
	// minStamp tracks the oldest stamp among the collected messages and seeds the next page. It
	// starts at lastSStamp, or at 0, meaning not set yet.
	long minStamp = lastSStamp;
	Iterator<Entry<String, MsgInfo>> it = cache.entrySet().iterator();
	while (it.hasNext()) {
		MsgInfo msg = it.next().getValue();
		// The cache is a HashMap, so messages come out in no particular order. Filtering is by
		// stamp here, and ordering waits for the sort at the end.
		if ((lastSStamp == 0) || (msg.sstamp < lastSStamp)) {
			msgs.add(msg);
			++gotCnt;
			
			// Example: lastSStamp 0 and cached stamps 50, 30 and 40 leave minStamp at 30, so a
			// further page would be read below 30.
			if ((minStamp == 0) || ( minStamp > msg.sstamp)) {
				minStamp = msg.sstamp;
			}
		}
	}
	
	// Asks for one more page only when the cache held fewer matches than requested. A session
	// without a PeerInfo returns what it has, sorted.
	if (gotCnt < cnt) {
		PeerInfo sinfo = sessionInfos.get(sessionId);
		if (sinfo == null) {
			return sortMsgs(msgs);
		}
		
		// 本地消息恢复不足，去DB load消息至MsgCache
		if (sinfo.type > 0) {
			// Only sessions whose last load counted a full page fetch more. The load below
			// minStamp can itself find nothing, which resets type to 0 and stops later calls from
			// trying again; it may also evict another session.
			loadGrpMsgs(sessionId, minStamp);
			cache = msgCache.get(sessionId);
			it = cache.entrySet().iterator();
			while (it.hasNext()) {
				MsgInfo msg = it.next().getValue();
				// Only messages older than minStamp are added, so those collected in the first
				// pass are not added twice.
				if (msg.sstamp < minStamp) {
					msgs.add(msg);
					++gotCnt;
				}
			}
		}
	}
	// Sorted newest first and cut to cnt, so the result holds the cnt newest messages older than
	// lastSStamp (all messages when it is 0). Example: cnt 20 with 35 matches returns the 20 with
	// the highest stamps.
	msgs = sortMsgs(msgs);
	int size = msgs.size();
	ArrayList<MsgInfo> newestMsgs = new ArrayList<MsgInfo>();
	// With cnt 0 or negative, max is at most 0 and an empty list is returned.
	int max = (cnt > size) ? size : cnt;
	for (int i = 0; i < max; i++)
		newestMsgs.add(msgs.get(i));
	return newestMsgs;
}

/**
 * Queries the table directly and leaves the cache alone. smallStamp and bigStamp are exclusive
 * bounds, and a bound of 0 or less means no bound on that side; with neither bound an empty list
 * comes back.
 */
public synchronized List<MsgInfo> queryGrpMsgsInRange(long sessionId, long smallStamp,
		long bigStamp, int cnt) {

	List<MsgInfo> msgs = new ArrayList<MsgInfo>();
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		Cursor cursor = null;
		if ((smallStamp <= 0) && (bigStamp <= 0)) {
			return msgs;
		} else if (smallStamp <= 0) { // 查询某时间之前的消息
			cursor = dbHelper.db.query("grp_msg_info", null, "slId=? AND sstamp<?",
					new String[] { String.valueOf(sessionId), String.valueOf(bigStamp) }, null, null,
					"sstamp DESC", String.valueOf(cnt));
		} else if (bigStamp <= 0) { // 查询某时间之后的消息
			// Only this after-a-time case sorts ascending, so it returns the cnt rows just after
			// smallStamp, oldest first. The other two cases return the cnt rows just below
			// bigStamp, newest first.
			cursor = dbHelper.db.query("grp_msg_info", null, "slId=? AND sstamp>?",
					new String[] { String.valueOf(sessionId), String.valueOf(smallStamp) }, null, null,
					"sstamp ASC", String.valueOf(cnt));
		} else {
			cursor = dbHelper.db.query("grp_msg_info", null, "slId=? AND sstamp>? AND sstamp<?",
					new String[] { String.valueOf(sessionId), String.valueOf(smallStamp), String.valueOf(bigStamp) },
					null, null, "sstamp DESC", String.valueOf(cnt));
		}


		// A missing cursor or zero matching rows gives null, while no bounds or a closed database
		// give an empty list, so callers have to check for both.
		if (cursor == null) {
			ImLog.error("DBService getGrpMsgs, cursor == null for table msg_info");
			msgs = null;
		} else {
			int count = cursor.getCount();
			ImLog.debug("DBService getGrpMsgs, count=" + count);
			if (count == 0) {
				if (null != cursor)
					cursor.close();
				msgs = null;
			} else {
				cursor.moveToFirst();

				int peerAppidIndex = cursor.getColumnIndex("peerAppid");
				int slIdIndex = cursor.getColumnIndex("slId");
				int typeIndex = cursor.getColumnIndex("type");
				int msgIdIndex = cursor.getColumnIndex("msgid");
				int senderIndex = cursor.getColumnIndex("sender");
				int recverIndex = cursor.getColumnIndex("recver");
				int sstampIndex = cursor.getColumnIndex("sstamp");
				int dirIndex = cursor.getColumnIndex("dir");
				int msgStatusIndex = cursor.getColumnIndex("msgStatus");
				int fileStatusIndex = cursor.getColumnIndex("fileStatus");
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
				int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
				int reserve64_5Index = cursor.getColumnIndex("reserve64_5");

				int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
				int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
				int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
				int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
				int reserve32_5Index = cursor.getColumnIndex("reserve32_5");

				int extensionIndex = cursor.getColumnIndex("extension");
				
				do {
					MsgInfo msg = new MsgInfo();
					msg.peerAppid = cursor.getShort(peerAppidIndex);
					msg.slId = cursor.getLong(slIdIndex);
					msg.category = 2;
					msg.msgtype = cursor.getInt(typeIndex);
					msg.msgId = cursor.getLong(msgIdIndex);
					msg.sender = cursor.getLong(senderIndex);
					msg.recver = cursor.getLong(recverIndex);
					msg.sstamp = cursor.getLong(sstampIndex);
					msg.dir = cursor.getInt(dirIndex);
					msg.msgStatus = cursor.getInt(msgStatusIndex);
					msg.fileStatus = cursor.getInt(fileStatusIndex);
					msg.fromName = cursor.getString(fromNameIndex);
					msg.groupName = cursor.getString(groupNameIndex);
					msg.msgUuid = cursor.getString(msgUuidIndex);

					msg.content = cursor.getString(contentIndex);
					msg.content_reserve1 = cursor.getString(contentReserve1Index);
					msg.content_reserve2 = cursor.getString(contentReserve2Index);
					msg.content_reserve3 = cursor.getString(contentReserve3Index);

					msg.reserve_string1 = cursor.getString(reserveString1Index);
					msg.reserve_string2 = cursor.getString(reserveString2Index);
					msg.reserve_string3 = cursor.getString(reserveString3Index);

					msg.reserve64_1 = cursor.getLong(reserve64_1Index);
					msg.reserve64_2 = cursor.getLong(reserve64_2Index);
					msg.reserve64_3 = cursor.getLong(reserve64_3Index);
					msg.reserve64_4 = cursor.getLong(reserve64_4Index);
					msg.reserve64_5 = cursor.getLong(reserve64_5Index);

					msg.reserve32_1 = cursor.getInt(reserve32_1Index);
					msg.reserve32_2 = cursor.getInt(reserve32_2Index);
					msg.reserve32_3 = cursor.getInt(reserve32_3Index);
					msg.reserve32_4 = cursor.getInt(reserve32_4Index);
					msg.reserve32_5 = cursor.getInt(reserve32_5Index);

					msg.extension = cursor.getString(extensionIndex);

					msgs.add(msg);
				} while (cursor.moveToNext());
				if (null != cursor)
					cursor.close();
			}
		}

	} else {
		ImLog.error("DBService getGrpMsgs, mDB is null or is not open");
	}

	return msgs;
}

// 按时间戳降序排列
public  ArrayList<MsgInfo> sortMsgs(ArrayList<MsgInfo> msgs) {
	// Sorts in place and returns the same list; only a null argument gets a new empty list.
	// Example: stamps 5, 9 and 7 come back as 9, 7 and 5. Equal stamps keep their input order
	// because Collections.sort is stable.
	ArrayList<MsgInfo> _msgs;
	if (msgs == null) {
		_msgs = new ArrayList<MsgInfo>();
	} else {
		_msgs = msgs;
	}

	Collections.sort(_msgs, new Comparator<MsgInfo>() {
		public int compare(MsgInfo x, MsgInfo y) {
			return (x.sstamp < y.sstamp) ? 1 : (x.sstamp == y.sstamp) ? 0 : -1;
		}
	});
	return _msgs;
}

/**
 * Returns a copy when the message is cached, so callers cannot change cached state through it. A
 * message read from the table is a separate object from the one loadGrpMsgs puts in the cache.
 */
public synchronized MsgInfo getMsgByUuid(String uuid) {

	// With nothing cached at all, the table is asked first, then the message's session is loaded
	// so later reads hit the cache.
	if (msgCache == null || msgCache.isEmpty()) {
		MsgInfo msg = loadMsgFromDb(uuid);
		if (msg!=null) {
			if (!isCached(msg.slId)) {
				loadGrpMsgs(msg.slId, 0);
			}
			this.touchSession(msg.slId);
		}
		return msg;
	}
	//找到存在则返回副本
	for (Entry<Long, HashMap<String, MsgInfo>> entries : msgCache.entrySet()) {
		// Searches every session map because the uuid alone does not say which session holds it.
		if (entries.getValue().containsKey(uuid))
			return entries.getValue().get(uuid).copy();
	}
	
	// On a cache miss, the table row is returned even after its session has been loaded, and the
	// session is touched so it counts as recently used.
	MsgInfo msg = loadMsgFromDb(uuid);
	if (msg != null && !isCached(msg.slId)) {
		loadGrpMsgs(msg.slId, 0);
	}
	if (msg != null) {
		this.touchSession(msg.slId);
	}
	return msg;
}

// 从数据库中获取具体消息
private MsgInfo loadMsgFromDb(String uuid) {
	// Reads the first row whose msgUuid matches. It returns null when the database is closed, no
	// cursor comes back or nothing matches. Not synchronized itself; it is only called from
	// getMsgByUuid, which holds the lock.
	MsgInfo msg = null;
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		Cursor cursor = dbHelper.db.query("grp_msg_info", null, "msgUuid=?", new String[] { uuid }, null, null, null);
		if (cursor == null) {
			ImLog.error("DBService.getGrpMsgFromDB, cursor == null for table msg_info");
			return null;
		}

		int count = cursor.getCount();
		if (count == 0) {
			if (null != cursor)
				cursor.close();
			return null;
		}

		cursor.moveToFirst();

		int peerAppidIndex = cursor.getColumnIndex("peerAppid");
		int slIdIndex = cursor.getColumnIndex("slId");
		int typeIndex = cursor.getColumnIndex("type");
		int msgIdIndex = cursor.getColumnIndex("msgid");
		int senderIndex = cursor.getColumnIndex("sender");
		int recverIndex = cursor.getColumnIndex("recver");
		int sstampIndex = cursor.getColumnIndex("sstamp");
		int dirIndex = cursor.getColumnIndex("dir");
		int msgStatusIndex = cursor.getColumnIndex("msgStatus");
		int fileStatusIndex = cursor.getColumnIndex("fileStatus");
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
		int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
		int reserve64_5Index = cursor.getColumnIndex("reserve64_5");

		int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
		int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
		int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
		int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
		int reserve32_5Index = cursor.getColumnIndex("reserve32_5");

		int extensionIndex = cursor.getColumnIndex("extension");
		
		msg = new MsgInfo();
		msg.peerAppid = cursor.getShort(peerAppidIndex);
		msg.slId = cursor.getLong(slIdIndex);
		msg.category = 2;
		msg.msgtype = cursor.getInt(typeIndex);
		msg.msgId = cursor.getLong(msgIdIndex);
		msg.sender = cursor.getLong(senderIndex);
		msg.recver = cursor.getLong(recverIndex);
		msg.sstamp = cursor.getLong(sstampIndex);
		msg.dir = cursor.getInt(dirIndex);
		msg.msgStatus = cursor.getInt(msgStatusIndex);
		msg.fileStatus = cursor.getInt(fileStatusIndex);
		msg.fromName = cursor.getString(fromNameIndex);
		msg.groupName = cursor.getString(groupNameIndex);
		msg.msgUuid = cursor.getString(msgUuidIndex);

		msg.content = cursor.getString(contentIndex);
		msg.content_reserve1 = cursor.getString(contentReserve1Index);
		msg.content_reserve2 = cursor.getString(contentReserve2Index);
		msg.content_reserve3 = cursor.getString(contentReserve3Index);

		msg.reserve_string1 = cursor.getString(reserveString1Index);
		msg.reserve_string2 = cursor.getString(reserveString2Index);
		msg.reserve_string3 = cursor.getString(reserveString3Index);

		msg.reserve64_1 = cursor.getLong(reserve64_1Index);
		msg.reserve64_2 = cursor.getLong(reserve64_2Index);
		msg.reserve64_3 = cursor.getLong(reserve64_3Index);
		msg.reserve64_4 = cursor.getLong(reserve64_4Index);
		msg.reserve64_5 = cursor.getLong(reserve64_5Index);

		msg.reserve32_1 = cursor.getInt(reserve32_1Index);
		msg.reserve32_2 = cursor.getInt(reserve32_2Index);
		msg.reserve32_3 = cursor.getInt(reserve32_3Index);
		msg.reserve32_4 = cursor.getInt(reserve32_4Index);
		msg.reserve32_5 = cursor.getInt(reserve32_5Index);

		msg.extension = cursor.getString(extensionIndex);
		
		if (null != cursor) {
			cursor.close();
		}
	} else {
		ImLog.error("DBService.getGrpMsgFromDB, mDB is null or is not open");
	}
	
	return msg;
}

// 移除最旧的会话
private synchronized long evictOldestSession() {
	// 如果小于10个会话就不用移除了
	if (sessionInfos.size() < 10) {
		return 0;
	}

	// Below 10 sessions nothing is evicted and 0 is returned. Otherwise the entry with the
	// smallest msgId (access time) is chosen and removed from sessionInfos, and its message map is
	// removed by removeCache. Example: access times 1000, 400 and 700 pick the session stamped
	// 400.
	long sessId = 0;
	long oldest = 0;

	for (Entry<Long, PeerInfo> info : sessionInfos.entrySet()) {
		PeerInfo peer =  info.getValue();
		// oldest == 0 means no candidate yet, so the first entry is always taken and later ones
		// replace it only when strictly older.
		if (oldest == 0 || (peer.msgId < oldest)) {
			oldest = peer.msgId;
			sessId = peer.chatId;
		}
	}
	// A session id of 0 doubles as the nothing-evicted result, so a session with id 0 is never
	// removed here.
	if (sessId != 0) {
		sessionInfos.remove(sessId);
	}

	return sessId;
}

/**
 * Deletes from the table every group message, in any session, stamped before now minus 90 days.
 * Cached copies are not removed.
 */
public synchronized void clearOldMsgs() {
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		long time = System.currentTimeMillis();
		
		// 3L makes the product long: 3 × 30 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which would
		// overflow int. The comparison treats sstamp as milliseconds on the same scale as
		// currentTimeMillis.
		time = time - 3L * 30 * 24 * 60 * 60 * 1000;

		String[] whereArgs = { Long.toString(time) };
		int numDeleted = dbHelper.db.delete("grp_msg_info", "sstamp<?", whereArgs);
		ImLog.debug("DBService.clearOldMsgs, cleared rows=" + numDeleted);
	} else {
		ImLog.error("DBService, mDB is null or is not open");
	}
}

/**
 * Counts status-7 messages among the cached ones only, loading the newest page first if the
 * session has no map. At most what is in memory is counted, not the whole table.
 */
public synchronized int countUnreadMsgs(long sessionId) {
	int count = 0;

	HashMap<String, MsgInfo> session = msgCache.get(sessionId);
	if (session == null) {
		loadGrpMsgs(sessionId, 0);
	}

	session = msgCache.get(sessionId);
	if (session == null)
		return count;
	for (Entry<String, MsgInfo> msgEntry : session.entrySet()) {
		MsgInfo msg = msgEntry.getValue();
		// Messages stored under this session but carrying a different slId are not counted.
		if (msg.slId == sessionId && msg.msgStatus == 7) {
			++count;
		}
	}
	return count;
}

/**
 * Returns the smallest sstamp among the session's status-7 rows, or 0 when there are none or the
 * database is closed. Both values are inserted with %d, so only digits and a sign reach the SQL
 * text.
 */
private long getEarliestUnreadStamp(long slId) {
	long earliestStamp = 0;
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		String sql = String.format(
				"SELECT sstamp FROM grp_msg_info WHERE slId=%d AND msgStatus=%d ORDER BY sstamp ASC LIMIT 1",
				slId, 7);
		Cursor cursor = dbHelper.db.rawQuery(sql, null);
		if (cursor == null) {
			ImLog.error("DBService TABLE_GRP_MSG getEarliestUnReadStamp, cursor == null for table uinfo");
		} else {
			if (cursor.getCount() == 0) {
				ImLog.error("DBService TABLE_GRP_MSG getEarliestUnReadStamp, rows==0");
				cursor.close();
			} else {
				cursor.moveToFirst();
				earliestStamp = cursor.getLong(0);
				cursor.close();
			}
		}
	} else {
		ImLog.error("DBService TABLE_GRP_MSG getEarliestUnReadStamp, mDB is null");
	}
	return earliestStamp;
}

/**
 * Changes every cached status 7 of the session to 9, even when the database is closed, then does
 * the same in the table.
 */
public synchronized void markSessionRead(long sessionId) {
	if (msgCache.containsKey(sessionId)) {
		HashMap<String, MsgInfo> session = msgCache.get(sessionId);
		for (Entry<String, MsgInfo> msgEntry : session.entrySet()) {
			MsgInfo msg = msgEntry.getValue();
			if (msg!=null && msg.msgStatus == 7) {
				msg.msgStatus = 9;
			}
		}
	}
	
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		// The lower bound comes from getEarliestUnreadStamp. When no status-7 row exists it is 0,
		// so the condition sstamp>=0 is used and the update simply finds no status-7 rows.
		long earliestStamp = getEarliestUnreadStamp(sessionId);
		try {
			String sql = "UPDATE grp_msg_info SET msgStatus=9 WHERE slId=? AND sstamp>=? AND msgStatus=7";
			String[] bindArgs = { String.valueOf(sessionId), String.valueOf(earliestStamp) };
			dbHelper.db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			ImLog.error("DBService.updateSessionRead, ex=" + e.getMessage());
		}
	}
}

/**
 * Like markSessionRead, but only for messages stamped at or before stamp, in both cache and table.
 * Example: stamp 500 changes status-7 messages at 300 and 500 but not at 600.
 */
public synchronized void markReadBefore(long slId, long stamp) {
	if (msgCache.containsKey(slId)) {
		HashMap<String, MsgInfo> cache = msgCache.get(slId);
		
		for (Entry<String, MsgInfo> msgEntry : cache.entrySet()) {
			MsgInfo msg = msgEntry.getValue();
			if (msg !=null && msg.msgStatus == 7 && msg.sstamp <= stamp) {
				msg.msgStatus = 9;
			}
		}
	}
	
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		long earlyestStamp = getEarliestUnreadStamp(slId);
		try {
			String sql = "UPDATE grp_msg_info SET msgStatus=9 WHERE slId=? AND sstamp<=? AND sstamp>=? AND msgStatus=7";
			String[] bindArgs = {
					String.valueOf(slId),
					String.valueOf(stamp),
					String.valueOf(earlyestStamp)
			};
			dbHelper.db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			ImLog.error("DBService.syncRead, ex=" + e.getMessage());
		}
	}
}

/**
 * Moves one message to status 11, but only if it is at 7 or 9, in the table and in every cached
 * session map holding the uuid. Other statuses are left alone.
 */
public synchronized void markMsgClicked(String msgUuid) {
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		try {
			ContentValues values = new ContentValues();
			values.put("msgStatus", 11);
			dbHelper.db.update("grp_msg_info", values, "msgUuid=? and (msgStatus=? or msgStatus=?)", new String[] {
					msgUuid, Integer.toString(9), Integer.toString(7) });

			// The cache changes only after the update returns. If update throws, the catch skips
			// the cache loop and both stay as they were.
			if (msgCache != null && !msgCache.isEmpty()) {
				Iterator<Entry<Long, HashMap<String, MsgInfo>>> it = msgCache.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Long, HashMap<String, MsgInfo>> item = it
							.next();
					HashMap<String, MsgInfo> items = item.getValue();
					MsgInfo msg = items.get(msgUuid);
					if (msg != null) {
						if (msg.msgStatus == 7 || msg.msgStatus == 9) {
							msg.msgStatus = 11;
						}
					}
				}
			}
		} catch (Exception e) {
			ImLog.error("DBService.MsgTable.markSpecificMsgClicked, ex=" + e.getMessage());
		}
	}
}

/**
 * Removes the session's map and all its rows. Its PeerInfo stays, so the session still counts
 * toward the 10-session limit until it is evicted or rewritten by a later load.
 */
public synchronized void removeSessionMsgs(long sessionId) {
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		// 移除缓存
		if (msgCache.containsKey(sessionId)) {
			HashMap<String, MsgInfo> msgs = msgCache.get(sessionId);
			if(msgs!=null)
				msgs.clear();
			msgCache.remove(sessionId);
		}
		
		// 移除数据库
		try {
			dbHelper.db.delete("grp_msg_info", "slId=?", new String[] { Long.toString(sessionId) });
		} catch (Exception e) {
			ImLog.debug("DBService.removeGrpMsg, ex=" + e.getMessage());
		}
	}
}

/**
 * Removes the uuid from every cached session map, then deletes its row. Nothing happens at all
 * when the database is closed, including the cache removal.
 */
public synchronized void removeMsgByUuid(String msgId) {
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		if (!msgCache.isEmpty()) {
			for (Entry<Long, HashMap<String, MsgInfo>> entries : msgCache.entrySet()) {
				HashMap<String, MsgInfo> cache = entries.getValue();
				if (cache.containsKey(msgId)) {
					cache.remove(msgId);
				}
			}
		}

		try {
			dbHelper.db.delete("grp_msg_info", "msgUuid=?", new String[] { msgId });
		} catch (Exception e) {
			ImLog.debug("DBService.removeGrpMsgByUuid, ex=" + e.getMessage());
		}
	}
}

/**
 * Reads the newest row of a session straight from the table, ignoring the cache; ORDER BY sstamp
 * DESC puts it first.
 */
public synchronized MsgInfo getLatestMsg(long sessionId) {
	MsgInfo msg = null;

	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		Cursor cursor = dbHelper.db.query("grp_msg_info", null, "slId=?", new String[] { Long.toString(sessionId) },
				null, null, "sstamp DESC");

		if (cursor == null) {
			ImLog.error("DBService.getLatestMsg, cursor == null for table msg_info");
			return null;
		}

		long count = cursor.getCount();
		if (count == 0) {
			if (null != cursor)
				cursor.close();
			return null;
		}
		
		cursor.moveToFirst();

		int peerAppidIndex = cursor.getColumnIndex("peerAppid");
		int slIdIndex = cursor.getColumnIndex("slId");
		int typeIndex = cursor.getColumnIndex("type");
		int msgIdIndex = cursor.getColumnIndex("msgid");
		int senderIndex = cursor.getColumnIndex("sender");
		int recverIndex = cursor.getColumnIndex("recver");
		int sstampIndex = cursor.getColumnIndex("sstamp");
		int dirIndex = cursor.getColumnIndex("dir");
		int msgStatusIndex = cursor.getColumnIndex("msgStatus");
		int fileStatusIndex = cursor.getColumnIndex("fileStatus");
		int fromNameIndex = cursor.getColumnIndex("fromName");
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
		int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
		int reserve64_5Index = cursor.getColumnIndex("reserve64_5");

		int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
		int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
		int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
		int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
		int reserve32_5Index = cursor.getColumnIndex("reserve32_5");

		int extensionIndex = cursor.getColumnIndex("extension");

		msg = new MsgInfo();
		msg.peerAppid = cursor.getShort(peerAppidIndex);
		msg.slId = cursor.getLong(slIdIndex);
		msg.category = 2;
		msg.msgtype = cursor.getInt(typeIndex);
		msg.msgId = cursor.getLong(msgIdIndex);
		msg.sender = cursor.getLong(senderIndex);
		msg.recver = cursor.getLong(recverIndex);
		msg.sstamp = cursor.getLong(sstampIndex);
		msg.dir = cursor.getInt(dirIndex);
		msg.msgStatus = cursor.getInt(msgStatusIndex);
		msg.fileStatus = cursor.getInt(fileStatusIndex);
		msg.fromName = cursor.getString(fromNameIndex);
		// groupName is not read here, unlike in the other row readers in this class.
		msg.msgUuid = cursor.getString(msgUuidIndex);

		msg.content = cursor.getString(contentIndex);
		msg.content_reserve1 = cursor.getString(contentReserve1Index);
		msg.content_reserve2 = cursor.getString(contentReserve2Index);
		msg.content_reserve3 = cursor.getString(contentReserve3Index);

		msg.reserve_string1 = cursor.getString(reserveString1Index);
		msg.reserve_string2 = cursor.getString(reserveString2Index);
		msg.reserve_string3 = cursor.getString(reserveString3Index);

		msg.reserve64_1 = cursor.getLong(reserve64_1Index);
		msg.reserve64_2 = cursor.getLong(reserve64_2Index);
		msg.reserve64_3 = cursor.getLong(reserve64_3Index);
		msg.reserve64_4 = cursor.getLong(reserve64_4Index);
		msg.reserve64_5 = cursor.getLong(reserve64_5Index);

		msg.reserve32_1 = cursor.getInt(reserve32_1Index);
		msg.reserve32_2 = cursor.getInt(reserve32_2Index);
		msg.reserve32_3 = cursor.getInt(reserve32_3Index);
		msg.reserve32_4 = cursor.getInt(reserve32_4Index);
		msg.reserve32_5 = cursor.getInt(reserve32_5Index);

		msg.extension = cursor.getString(extensionIndex);
		
		if (null != cursor)
			cursor.close();
	} else {
		ImLog.error("DBService.getLatestMsg, mDB is null or is not open");
	}

	return msg;

}

/**
 * Trims a session's cached map to its 200 newest messages when it holds 200 or more; the table is
 * not touched. Example: 230 cached messages are sorted newest first, and the 30 from index 200
 * onward are removed.
 */
public synchronized void reduceCache(long slId) {
	if (isCached(slId)) {
		try {
			HashMap<String, MsgInfo> cache = msgCache.get(slId);
			
			if (cache.size() >= 200) {
				List<Map.Entry<String, MsgInfo>> infoIds = new ArrayList<Map.Entry<String, MsgInfo>>(cache.entrySet());
				// 按时间戳排序从大到小
				Collections.sort(infoIds, new Comparator<Map.Entry<String, MsgInfo>>() {
					public int compare(Entry<String, MsgInfo> o1, Entry<String, MsgInfo> o2) {
						long diff = o2.getValue().sstamp - o1.getValue().sstamp;
						if (diff > 0) {
							return 1;
						} else if (diff < 0) {
							return -1;
						} else {
							return 0;
						}
					}
				});

				ArrayList<String> infoids_del = new ArrayList<String>();

				// Index 200 onward are the oldest entries, since the comparator puts larger stamps
				// first.
				for (int i = 200; i < infoIds.size(); i++) {
					infoids_del.add(infoIds.get(i).getKey());
				}

				for (String xid : infoids_del) {
					cache.remove(xid);
				}
				infoids_del.clear();
				infoIds.clear();
			}
		} catch (Exception e) {
			ImLog.error("DBService.GrpMsgTable.reduceCache, exception =" + e.toString());
		}
	}
}

/**
 * Searches the whole table, not the cache, and returns new objects, newest first. An empty or null
 * keyword returns an empty list without querying.
 */
public List<MsgInfo> searchMsgs(String keyword, long sessionId) {
	List<MsgInfo> msgs = new ArrayList<MsgInfo>();
	if (TextUtils.isEmpty(keyword))
		return msgs;
	
	if (dbHelper.db != null && dbHelper.db.isOpen()) {
		// Single quotes are doubled so the keyword stays inside one SQL string literal. Example:
		// it's becomes '%it''s%'. Any % or _ in the keyword still acts as a LIKE wildcard.
		String matchStr = "%" + keyword.replace("'", "''") + "%";
		matchStr = "'" + matchStr + "'";
		String sql = null;
		// The column searched depends on type: content for types 1 and 12, and content_reserve1
		// for types 5, 6 and 8; rows of other types never match. A sessionId of 0 or less searches
		// every session.
		if (sessionId > 0) {
			sql = "SELECT * FROM grp_msg_info where (slId=" + sessionId + ") AND (" + "(type="
					+ 1 + " AND content LIKE " + matchStr + ")"
					+ " OR (type=" + 5 + " AND content_reserve1 LIKE " + matchStr + " ) OR (type="
					+ 6 + " AND content_reserve1 LIKE " + matchStr + ")" + " OR (type="
					+ 8 + " AND content_reserve1 LIKE " + matchStr + ")" + " OR (type="
					+ 12 + " AND content LIKE " + matchStr + ")" + " ) ORDER BY sstamp DESC";
		} else {
			sql = "SELECT * FROM grp_msg_info where " + "(type="+ 1 + " AND content LIKE " + matchStr + ")"
					+ " OR (type=" + 5 + " AND content_reserve1 LIKE " + matchStr + " ) OR (type="
					+ 6 + " AND content_reserve1 LIKE " + matchStr + ")" + " OR (type="
					+ 8 + " AND content_reserve1 LIKE " + matchStr + ")" + " OR (type="
					+ 12 + " AND content LIKE " + matchStr + ")" + " ORDER BY sstamp DESC";
		}

		Cursor cursor = dbHelper.db.rawQuery(sql, null);
		if (cursor == null) {
			ImLog.error("DBService.GrpMsgTable.search, cursor == null for table msg_info");
			return msgs;
		}

		if (cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return msgs;
		}

		cursor.moveToFirst();

		int peerAppidIndex = cursor.getColumnIndex("peerAppid");
		int slIdIndex = cursor.getColumnIndex("slId");
		int typeIndex = cursor.getColumnIndex("type");
		int msgIdIndex = cursor.getColumnIndex("msgid");
		int senderIndex = cursor.getColumnIndex("sender");
		int recverIndex = cursor.getColumnIndex("recver");
		int sstampIndex = cursor.getColumnIndex("sstamp");
		int dirIndex = cursor.getColumnIndex("dir");
		int msgStatusIndex = cursor.getColumnIndex("msgStatus");
		int fileStatusIndex = cursor.getColumnIndex("fileStatus");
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
		int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
		int reserve64_5Index = cursor.getColumnIndex("reserve64_5");

		int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
		int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
		int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
		int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
		int reserve32_5Index = cursor.getColumnIndex("reserve32_5");

		int extensionIndex = cursor.getColumnIndex("extension");

		do {
			MsgInfo msg = new MsgInfo();

			msg.peerAppid = cursor.getShort(peerAppidIndex);
			msg.slId = cursor.getLong(slIdIndex);
			msg.category = 2;
			msg.msgtype = cursor.getInt(typeIndex);
			msg.msgId = cursor.getLong(msgIdIndex);
			msg.sender = cursor.getLong(senderIndex);
			msg.recver = cursor.getLong(recverIndex);
			msg.sstamp = cursor.getLong(sstampIndex);
			msg.dir = cursor.getInt(dirIndex);
			msg.msgStatus = cursor.getInt(msgStatusIndex);
			msg.fileStatus = cursor.getInt(fileStatusIndex);
			msg.fromName = cursor.getString(fromNameIndex);
			msg.groupName = cursor.getString(groupNameIndex);
			msg.msgUuid = cursor.getString(msgUuidIndex);

			msg.content = cursor.getString(contentIndex);
			msg.content_reserve1 = cursor.getString(contentReserve1Index);
			msg.content_reserve2 = cursor.getString(contentReserve2Index);
			msg.content_reserve3 = cursor.getString(contentReserve3Index);

			msg.reserve_string1 = cursor.getString(reserveString1Index);
			msg.reserve_string2 = cursor.getString(reserveString2Index);
			msg.reserve_string3 = cursor.getString(reserveString3Index);

			msg.reserve64_1 = cursor.getLong(reserve64_1Index);
			msg.reserve64_2 = cursor.getLong(reserve64_2Index);
			msg.reserve64_3 = cursor.getLong(reserve64_3Index);
			msg.reserve64_4 = cursor.getLong(reserve64_4Index);
			msg.reserve64_5 = cursor.getLong(reserve64_5Index);

			msg.reserve32_1 = cursor.getInt(reserve32_1Index);
			msg.reserve32_2 = cursor.getInt(reserve32_2Index);
			msg.reserve32_3 = cursor.getInt(reserve32_3Index);
			msg.reserve32_4 = cursor.getInt(reserve32_4Index);
			msg.reserve32_5 = cursor.getInt(reserve32_5Index);

			msg.extension = cursor.getString(extensionIndex);

			// 特殊状态不显示
			if (msg.msgStatus == 3) {
				// Only the returned objects are remapped: msgStatus 3 reads as 4, and below,
				// fileStatus 12 reads as 13 and 2 as 3. The table keeps the stored values.
				msg.msgStatus = 4;
			}

			if (msg.fileStatus == 12) {
				msg.fileStatus = 13;
			}

			if (msg.fileStatus == 2) {
				msg.fileStatus = 3;
			}
			
			msgs.add(msg);

		} while (cursor.moveToNext());
		if (null != cursor)
			cursor.close();

	} else {
		ImLog.error("DBService.GrpMsgTable.search, mDB is null or is not open");
		return msgs;
	}

	return msgs;
}
}

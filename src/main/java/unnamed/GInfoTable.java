/*
 * Stores group records in the ginfo table, with a cache keyed by gid in front of it. Reads try the
 * cache first and fall back to loadGInfo, which queries one row and puts it into the cache.
 * addGInfo either inserts a new record or, for a known gid, writes only the columns chosen by the
 * item's flag bits and applies the same values to the cached object. Most public methods are
 * synchronized on the table, so cache and database steps from one call do not interleave with
 * another call's. Other methods count rows, delete records not queried within a day, and list a
 * user's groups through gmember.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GInfoTable {
	
	final ImDBService dbHelper;
	/**
	 * Filled by loadGInfo and by the insert path of addGInfo, and emptied by clear(), which leaves
	 * the database rows in place.
	 */
	private  ClearableLruCache<Long,GroupInfoItem> cache;

	public GInfoTable(ImDBService dbHelper) {
		this.dbHelper = dbHelper;
		// 100*3072 = 307,200 is the size passed to ClearableLruCache.
		cache = new ClearableLruCache<Long, GroupInfoItem>(100*3072);
	}

	public synchronized void clear() {
		cache.clear();
	}

	/**
	 * A single item goes straight to addGInfo. Two or more run inside one transaction.
	 */
	public synchronized void addGInfos(Collection<GroupInfoItem> collection) {
		if (dbHelper.db == null || !dbHelper.db.isOpen()) {
			ImLog.error("DBService.addGInfo, mDB is null or is not open");
			return;
		}
		if (collection==null||collection.isEmpty()) {
			return;
		}
		if (collection.size()<=1) {
			for (Iterator<GroupInfoItem> iterator = collection.iterator(); iterator.hasNext();) {
				addGInfo(iterator.next());
			}
			return;
		}
		// addGInfo catches insert errors itself but not update errors. An update that throws lands
		// in the catch below and rolls back the whole batch, while cache changes already made
		// remain.
		dbHelper.db.beginTransaction();
		try {
			for (Iterator<GroupInfoItem> iterator = collection.iterator(); iterator.hasNext();) {
				addGInfo(iterator.next());
			}
		  	dbHelper.db.setTransactionSuccessful();
		} catch (Exception e) {
			ImLog.error("DBService.addGInfo, e=" + e.getMessage());
		} finally {
			if(dbHelper.db.inTransaction())
				dbHelper.db.endTransaction();
		}		
	}
	
	public synchronized void addGInfo(GroupInfoItem item) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService.addGInfo, mDB is null or is not open");
			return;
		}
		if (item==null||dbHelper.db==null) {
			return;
		}
		// Only gid 0 is rejected here; negative gids pass.
		if (item.gid == 0) {
			ImLog.error("DBService.addGInfo, invalid gid=" + item.gid);
			return;
		}
		// Checking the cache and then the database means a gid stored only in ginfo is updated
		// rather than inserted again.
		GroupInfoItem inMemItem = cache.get(item.gid);
		if (inMemItem == null) {
			inMemItem = loadGInfo(item.gid);
		}
		if (inMemItem == null) {
			ContentValues values = new ContentValues();
			values.put("gid", item.gid);
			values.put("status", item.status);
			values.put("cts", item.cts);
			values.put("uts", item.uts);
			values.put("name", item.name);
			values.put("avatarUrl", item.avatarUrl);
			values.put("info", item.info);
			values.put("queryTs", item.queryTs);
			values.put("cid", item.cid);
			values.put("jsonExt", item.jsonExt);
			try {
				dbHelper.db.insert("ginfo", null, values);
			} catch (Exception e) {
				ImLog.error("DBService.addGInfo, e=" + e.getMessage());
			}
			// The caller's object itself is cached, even if the insert above failed.
			cache.put(item.gid, item);
		} else {
			// bits of item.flag select the columns to update
			ContentValues values = new ContentValues();
			values.put("gid", item.gid);
			// Status 3 replaces the whole flag with 8. Only status is then written, plus queryTs
			// when it is non-zero, whatever other bits were set.
			if (item.status == 3) {
				item.flag = 8;
			}
			// Flag bits: 1 name, 2 info, 4 avatarUrl, 8 status, 0x10 cts, 0x20 uts, 0x40 jsonExt,
			// 0x80 cid. For flag 0x05, only name and avatarUrl are written.
			if ((item.flag & 8) != 0) {
				values.put("status", item.status);
				inMemItem.status = item.status;
			}
			if ((item.flag & 0x10) != 0) {
				values.put("cts", item.cts);
				inMemItem.cts = item.cts;
			}
			if ((item.flag & 0x20) != 0) {
				values.put("uts", item.uts);
				inMemItem.uts = item.uts;
			}
			if ((item.flag & 1) != 0) {
				values.put("name", item.name);
				inMemItem.name = item.name;
			}
			if ((item.flag & 2) != 0) {
				values.put("info", item.info);
				inMemItem.info = item.info;
			}
			if ((item.flag & 4) != 0) {
				values.put("avatarUrl", item.avatarUrl);
				inMemItem.avatarUrl = item.avatarUrl;
			}
			// queryTs has no flag bit: any non-zero value is written.
			if (item.queryTs != 0) {
				values.put("queryTs", item.queryTs);
				inMemItem.queryTs = item.queryTs;
			}
			if ((item.flag & 0x40) != 0) {
				values.put("jsonExt", item.jsonExt);
				inMemItem.jsonExt = item.jsonExt;
			}
			
			if ((item.flag & 0x80) != 0) {
				values.put("cid", item.cid);
				inMemItem.cid = item.cid;
			}
			dbHelper.db.update("ginfo",values, "gid=?", new String[] { Long.toString(item.gid) });
 		}
	}
	
	public synchronized GroupInfoItem getGInfo(long gid) {
		GroupInfoItem item = cache.get(gid);
		if (item == null) {
			item = loadGInfo(gid);
		}
		return item;
	}
	
	/**
	 * Returns null when the database is closed, no row exists or the gid column is missing.
	 * Otherwise it caches the row read and returns it.
	 */
	public synchronized GroupInfoItem loadGInfo(long gid) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			return null;
		}
		GroupInfoItem item = null;
		Cursor c = dbHelper.db.query("ginfo", null, "gid=?", 
					new String[] { Long.toString(gid) }
					,null, null, null, null);
		if (c == null) {
			ImLog.error("DBService.getGInfoFromDB, cursor == null for table ginfo");
			return null;
		}
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		c.moveToFirst();
		int col_uid = c.getColumnIndex("gid");
		int col_status = c.getColumnIndex("status");
		int col_createTs = c.getColumnIndex("cts");
		int col_updateTs = c.getColumnIndex("uts");
		int col_name = c.getColumnIndex("name");
		int col_avatarUrl = c.getColumnIndex("avatarUrl");
		int col_info = c.getColumnIndex("info");
		int col_queryTs = c.getColumnIndex("queryTs");
		int col_jsonExt = c.getColumnIndex("jsonExt");
		int col_cid =  c.getColumnIndex("cid");
		
		if (col_uid < 0) {
			ImLog.error("DBService.getGInfoFromDB, col_uid<0, return");
			c.close();
			return null;
		} else {
			item = new GroupInfoItem();
			item.gid = c.getLong(col_uid);
			item.status = c.getShort(col_status);
			item.cts = c.getLong(col_createTs);
			item.uts = c.getLong(col_updateTs);
			item.name = c.getString(col_name);
			item.avatarUrl = c.getString(col_avatarUrl);
			item.info = c.getString(col_info);
			item.queryTs = c.getLong(col_queryTs);
			item.jsonExt = c.getString(col_jsonExt);
			item.cid = c.getInt(col_cid);
			// Any cached object for this gid is dropped so the cache holds the copy just read.
			if (cache.get(item.gid)!=null) {
				cache.remove(item.gid);
			}
			cache.put(item.gid, item);
			if (c != null) {
				c.close();
			}
		}
		return item;
	}

	/**
	 * Returns 0 when the database is closed or the count query gives no row.
	 */
	public int getDataCount() {
		int result = 0;
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService getDataCount, mDB is null");
			return result;
		}
		String sql="SELECT COUNT(*) FROM ginfo";
		Cursor cursor = dbHelper.db.rawQuery(sql, null);
		if (cursor == null) {
			ImLog.error("DBService getDataCount, cursor == null for table uinfo");
			return result;
		}
		if (cursor.getCount() == 0) {
			ImLog.error("DBService getDataCount, rows==0");
			cursor.close();
			return result;
		}
		cursor.moveToFirst();
		result= cursor.getInt(0);
		cursor.close();
		return result;
	}

	public void clearOldDatas() {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService clearOldDatas, mDB is null or is not open");
			return;
		}
		// 24*60*60*1000 = 86,400,000 ms. With the clock at 100,000,000 ms, rows with queryTs below
		// 13,600,000 are deleted. Cached entries for those gids are not removed.
		long overdue = 24 * 60 * 60 * 1000;// mil second
		long over_time = System.currentTimeMillis() - overdue;
		dbHelper.db.delete("ginfo", " queryTs < ?",
				new String[] { String.valueOf(over_time) });
	}

	/**
	 * Returns an empty list for uid <= 0, for no rows or for a missing gid column, but returns
	 * null when the database is closed.
	 */
	public List<GroupInfoItem> searchByMember(long uid) {
		List<GroupInfoItem> items = new ArrayList<GroupInfoItem>();
		if (uid <= 0) {
			return items;
		}
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			items = null;
			return null;
		}
		String sql = "SELECT * FROM ginfo WHERE gid IN (SELECT DISTINCT gid"
				+ " FROM gmember WHERE uid=" + uid + ")" ;
		Cursor c = dbHelper.db.rawQuery(sql, null);
		if (c == null) {
			ImLog.error("DBService.search, cursor == null for table ginfo");
			return items;
		}
		if (c.getCount() == 0) {
			c.close();
			return items;
		}
		c.moveToFirst();
		int col_uid = c.getColumnIndex("gid");
		int col_status = c.getColumnIndex("status");
		int col_createTs = c.getColumnIndex("cts");
		int col_updateTs = c.getColumnIndex("uts");
		int col_name = c.getColumnIndex("name");
		int col_avatarUrl = c.getColumnIndex("avatarUrl");
		int col_info = c.getColumnIndex("info");
		int col_queryTs = c.getColumnIndex("queryTs");
		int col_jsonExt = c.getColumnIndex("jsonExt");
		int col_cid = c.getColumnIndex("cid");

		if (col_uid < 0) {
			ImLog.error("DBService.search, col_uid<0, return");
			c.close();
			return items;
		}

		do {
			GroupInfoItem item = new GroupInfoItem();
			item.gid = c.getLong(col_uid);
			item.status = c.getShort(col_status);
			item.cts = c.getLong(col_createTs);
			item.uts = c.getLong(col_updateTs);
			item.name = c.getString(col_name);
			item.avatarUrl = c.getString(col_avatarUrl);
			item.info = c.getString(col_info);
			item.queryTs = c.getLong(col_queryTs);
			item.jsonExt = c.getString(col_jsonExt);
			item.cid = c.getInt(col_cid);
			items.add(item);
		} while (c.moveToNext());
		if (c != null) {
			c.close();
		}
		return items;
	}

}

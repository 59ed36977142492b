/*
 * Keeps one search text per group id in the ginfo_local_search table and uses it to find groups.
 * updateContent and updateBatch write rows with replace-on-conflict, and remove deletes the row
 * for one gid. search matches the text with LIKE and then reads the full group rows from the ginfo
 * table for each gid that matched. Each method first checks the database held by the shared
 * ImDBService and, if it is null or closed, logs an error and returns.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GInfoLocalSearchTable {

	/**
	 * Every method reads the db field at call time, so this table does nothing until that database
	 * has been opened.
	 */
	final ImDBService dbHelper;

	public GInfoLocalSearchTable(ImDBService dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/**
	 * CONFLICT_REPLACE makes a write that breaks a table constraint replace the clashing row
	 * instead of failing.
	 */
	public void updateContent(long gid, String content) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService GInfoLocalSearchTable update mDB is null or is not open");
			return;
		}
		// Non-positive gids and null or empty text are rejected before any write.
		if (gid<=0||TextUtils.isEmpty(content)) {
			ImLog.error("DBService GInfoLocalSearchTable update gid<=0 or content is empty");
			return;
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("gid", gid);
			contentValues.put("content", content);
			dbHelper.db.insertWithOnConflict("ginfo_local_search", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}catch (Exception e) {
			ImLog.error("GInfoLocalSearchTable update exception: "+e);
		}
	}
	
	public void remove(long gid) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService GInfoLocalSearchTable remove mDB is null or is not open");
			return;
		}
		if (gid<=0) {
			ImLog.error("DBService GInfoLocalSearchTable remove gid<=0");
			return;
		}
		try {
			dbHelper.db.delete("ginfo_local_search", "gid=?",
					new String[] { String.valueOf(gid) });
		}catch (Exception e) {
			ImLog.error("DBService GInfoLocalSearchTable remove exception: "+e);
		}
	}
	
	/**
	 * With two or more entries, all inserts share one transaction, so an exception part way
	 * through leaves none of them committed.
	 */
	public void updateBatch(HashMap<Long,String> items) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService GInfoLocalSearchTable update mDB is null or is not open");
			return;
		}
		if (items==null || items.isEmpty()) {
			ImLog.error("DBService GInfoLocalSearchTable update items is null or is empty");
			return;
		}
		try {
			// The empty case was rejected above, so next() always has a key here, and the single
			// entry goes through updateContent without a transaction.
			if (items.size()<=1) {
				long gid = items.keySet().iterator().next();
				updateContent(gid, items.get(gid));
				return;
			}
			dbHelper.db.beginTransaction();
			Map.Entry<Long,String> entry;
			for (Iterator<Map.Entry<Long,String>> it = items.entrySet().iterator();  it.hasNext(); ) {
				entry = it.next();
				long gid = entry.getKey();
				String content = entry.getValue();
				ContentValues contentValues = new ContentValues();
				contentValues.put("gid", gid);
				contentValues.put("content", content);
				dbHelper.db.insertWithOnConflict("ginfo_local_search", null ,contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			dbHelper.db.setTransactionSuccessful();
		}catch (Exception e) {
			ImLog.error("DBService UInfoSearchTable update exception: "+e);
		}finally {
			// The transaction is ended only if one was begun. It commits if
			// setTransactionSuccessful ran and rolls back otherwise.
			if (dbHelper.db.inTransaction()) {
				dbHelper.db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns an empty list when the database is closed, the query is empty or nothing matches,
	 * but returns null when the result has no gid column.
	 */
	public List<GroupInfoItem> search(String value) {
		List<GroupInfoItem> items = new ArrayList<>();
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			ImLog.error("DBService GInfoLocalSearchTable search mDB is null or is not open");
			return items;
		}
		if (TextUtils.isEmpty(value)) {
			ImLog.error("DBService GInfoLocalSearchTable search param is null or empty");
			return items;
		}
		// The second pattern is the query, or the first string from PinyinUtils when it gives one,
		// followed by a space. For query "ab" with no pinyin, the patterns are "%ab%" and "%ab %".
		String valueSpace = value + " ";
		String pinyin[] = PinyinUtils.toPinyinPair(value);
		if (pinyin!=null&&pinyin.length>0){
			valueSpace = pinyin[0] + " ";
		}
		String sql = "SELECT * FROM ginfo WHERE gid IN (SELECT gid"
				+ " FROM ginfo_local_search WHERE content LIKE ?"
				+ " or content like ?)" ;
		Cursor c = dbHelper.db.rawQuery(sql,
				new String[] { "%" + value + "%", "%" + valueSpace + "%" });
		if (c == null) {
			ImLog.error("DBService GInfoLocalSearchTable search cursor is null");
			return items;
		}
		if (c.getCount() == 0) {
			ImLog.error("DBService GInfoLocalSearchTable search cursor count is 0");
			c.close();
			return items;
		}
		// cid is not read here, so items from this search keep GroupInfoItem's default cid.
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
		
		if (col_uid < 0) {
			ImLog.error("DBService GInfoLocalSearchTable search, col_uid<0, return");
			c.close();
			return null;
		} else {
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
				items.add(item);
			} while (c.moveToNext());
			if (c != null) {
				c.close();
			}
		}
		return items;
	}
	
}

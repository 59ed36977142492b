/*
 * Maintains one search-text row per uid in table uinfo_local_search and answers searches by
 * matching that text, returning the corresponding rows from uinfo. saveSearchContent and
 * saveSearchContents write with replace-on-conflict, removeSearchContent deletes by uid, and
 * searchUsers only reads. Unlike the other tables, no method here is synchronized and no in-memory
 * copy is kept, which is why clear does nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理能力封装->本地搜索建索引和查询<br>
 * 操作表uinfo_local_search
 */
public class UInfoSearchTable {
	final UserDBService service;

	public UInfoSearchTable(final UserDBService service) {
		this.service = service;
	}

	public void clear() {

	}

	/**
	 * 更新联系人检索拼音内容
	 */
	public void saveSearchContent(long uid, String content) {
		if ((null == service.database) || !service.database.isOpen()) {
			SdkLog.error("DBService UInfoSearchTable update mDB is null or is not open");
			return;
		}

		if ((uid <= 0) || TextUtils.isEmpty(content)) {
			SdkLog.error("DBService UInfoSearchTable update uid<=0 or content is empty");
			return;
		}

		try {
			// 添加数据
			ContentValues _values = new ContentValues();
			_values.put("uid", uid);
			_values.put("content", content);

			// 插入一行数据，数据由_values提供
			service.database.insertWithOnConflict("uinfo_local_search", null, _values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			SdkLog.error("DBService UInfoSearchTable update exception: " + e);
		}
	}

	/**
	 * 删除联系人检索拼音内容
	 */
	public void removeSearchContent(long uid) {
		if ((null == service.database) || !service.database.isOpen()) {
			SdkLog.error("DBService UInfoSearchTable remove mDB is null or is not open");
			return;
		}
		if (uid <= 0) {
			SdkLog.error("DBService UInfoSearchTable remove uid<=0");
			return;
		}

		try {
			service.database.delete("uinfo_local_search", "uid=?",
					new String[] { String.valueOf(uid) });
		} catch (Exception e) {
			SdkLog.error("UInfoSearchTable remove exception: " + e);
		}
	}

	/**
	 * 批量创建联系人检索拼音索引
	 */
	public void saveSearchContents(HashMap<Long, String> contents) {
		if ((null == service.database) || !service.database.isOpen()) {
			SdkLog.error("DBService UInfoSearchTable update mDB is null or is not open");
			return;
		}

		if ((null == contents) || contents.isEmpty()) {
			return;
		}

		try {
			// A single entry goes through saveSearchContent, which also rejects a non-positive uid
			// or empty content. The multi-entry path below writes every entry without those
			// checks, inside one transaction.
			if (contents.size() <= 1) {
				long buddy = contents.keySet().iterator().next();
				saveSearchContent(buddy, contents.get(buddy));
			} else {
				// 事务批处理
				service.database.beginTransaction();

				for (Map.Entry<Long, String> entry : contents.entrySet()) {
					long luid = entry.getKey();
					String content = entry.getValue();
					// 添加数据
					ContentValues _values = new ContentValues();
					_values.put("uid", luid);
					_values.put("content", content);

					// 插入一行数据，数据由_values提供
					service.database.insertWithOnConflict("uinfo_local_search", null, _values,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				// Any exception skips this, so endTransaction rolls back every row of the batch.
				service.database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			SdkLog.error("DBService UInfoSearchTable update exception: " + e);
		} finally {
			// The single-entry path opens no transaction, so endTransaction is guarded by
			// inTransaction.
			if (service.database.inTransaction()) {
				service.database.endTransaction();
			}
		}
	}

	/**
	 * 通过检索字符串检索用户信息
	 */
	public List<UInfoItem> searchUsers(String input) {
		List<UInfoItem> list = new ArrayList<UInfoItem>();

		if ((null == service.database) || !service.database.isOpen()) {
			SdkLog.error("DBService UInfoSearchTable search mDB is null or is not open");
			return list;
		}
		if (TextUtils.isEmpty(input)) {
			SdkLog.error("DBService UInfoSearchTable search param is null or empty");
			return list;
		}

		String sql;
		// 多一个空格，解决如abc和abc1在搜索时，因为%abc%包含%abc1%，导致搜索abc1时，能出现abc的记录
		String searchInput = input + " ";
		String pinyin;
		// The first pattern matches the raw input anywhere; the second matches the first pinyin
		// form plus a trailing space. For example, input "abc" with a null or empty pinyin result
		// searches "%abc%" and "%abc %".
		final String[] pinyinArray = PinyinUtils.toPinyinPair(input);
		if ((pinyinArray != null) && (pinyinArray.length > 0)) {
			pinyin = pinyinArray[0] + " ";
		} else {
			pinyin = searchInput;
		}
		// The subquery selects uids from the search table and the outer query returns their full
		// uinfo rows, so a uid that has search text but no uinfo row yields nothing.
		sql = "SELECT * FROM uinfo WHERE uid IN (SELECT uid FROM uinfo_local_search WHERE "
				+ "content LIKE ? or content like ?)";

		Cursor cursor = service.database.rawQuery(sql,
				new String[] { "%" + input + "%", "%" + pinyin + "%" });
		if (cursor == null) {
			SdkLog.error("DBService UInfoSearchTable search cursor is null");
			return list;
		}
		int rows = cursor.getCount();
		// No match returns the empty list. The error log here is also written for an ordinary
		// empty result.
		if (rows == 0) {
			SdkLog.error("DBService UInfoSearchTable search cursor count is 0");
			cursor.close();
			return list;
		}
		cursor.moveToFirst();
		int col_uid = cursor.getColumnIndex("uid");
		int col_nick = cursor.getColumnIndex("nick");
		int col_mobile = cursor.getColumnIndex("mobile");
		int col_passport = cursor.getColumnIndex("passport");
		int col_address = cursor.getColumnIndex("address");
		int col_sex = cursor.getColumnIndex("sex");
		int col_age = cursor.getColumnIndex("age");
		int col_avatar = cursor.getColumnIndex("avatar");
		int col_avatar_big = cursor.getColumnIndex("avatar_big");
		int col_sign = cursor.getColumnIndex("sign");
		int col_source = cursor.getColumnIndex("source");
		int col_stamp = cursor.getColumnIndex("stamp");
		int col_json_ext = cursor.getColumnIndex("json_ext");
		int col_user_type = cursor.getColumnIndex("user_type");
		int col_cid = cursor.getColumnIndex("cid");

		// If uinfo lacks a uid column, this returns null rather than an empty list, so callers
		// must handle both.
		if (col_uid < 0) {
			SdkLog.error("DBService UInfoSearchTable search, col_uid<0, return");
			cursor.close();
			return null;
		}
		// Unlike UInfoTable.loadInfoFromDb, status is not read here, so the status field of
		// returned items is not filled from the row.
		do {
			UInfoItem item = new UInfoItem();
			item.uid = cursor.getLong(col_uid);
			item.nick = cursor.getString(col_nick);
			item.mobile = cursor.getString(col_mobile);
			item.passport = cursor.getString(col_passport);
			item.sign = cursor.getString(col_sign);
			item.source = cursor.getInt(col_source);
			item.stamp = cursor.getLong(col_stamp);
			item.address = cursor.getString(col_address);
			item.sex = cursor.getInt(col_sex);
			item.age = cursor.getInt(col_age);
			item.avatar = cursor.getString(col_avatar);
			item.avatarBig = cursor.getString(col_avatar_big);
			item.userType = cursor.getShort(col_user_type);
			item.cid = cursor.getInt(col_cid);

			// 添加附加项
			item.jsonExt = cursor.getString(col_json_ext);

			list.add(item);
		} while (cursor.moveToNext());
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}
}

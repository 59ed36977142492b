/*
 * Maintains pubinfo_local_search, which maps a pubUid to searchable text, and uses it to find full
 * rows in pub_info. Inserts and removals are skipped when the database is closed or the uid is not
 * positive. searchPubInfos matches the index against two LIKE patterns, one built from the raw
 * text and one from PinyinUtils.toPinyinPair, and reads each matched pub_info row into a
 * PubInfoItem. Unlike the other tables, these methods are not synchronized, and search returns an
 * empty list, never null, on every early exit.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PubInfoLocalSearchTable {
    final PubDBService dbHelper;

    public PubInfoLocalSearchTable(PubDBService helper) {
        dbHelper = helper;
    }

    public void insertSearchContent(long pubUid, String content) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            PubLog.debug("DBService PubInfoLocalSearchTable update mDB is null");
            return;
        }
        // Zero or negative uids, and null or empty content, are dropped with only a log line.
        if (pubUid <= 0 || TextUtils.isEmpty(content)) {
            PubLog.debug("DBService PubInfoLocalSearchTable update pubUid<=0 or content is empty");
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("pubUid", pubUid);
            cv.put("content", content);
            // With CONFLICT_REPLACE, a row that collides on a unique or primary key is deleted and
            // this one inserted in its place, instead of the insert failing.
            dbHelper.database.insertWithOnConflict("pubinfo_local_search", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            PubLog.debug("PubInfoLocalSearchTable update exception: " + ex);
        }
    }


    public void removeSearchContent(long pubUid) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            PubLog.debug("DBService PubInfoLocalSearchTable remove mDB is null");
            return;
        }

        if (pubUid <= 0) {
            PubLog.debug("DBService PubInfoLocalSearchTable remove pubUid<=0");
            return;
        }

        try {
            // Deletes every index row stored for this uid.
            dbHelper.database.delete("pubinfo_local_search", "pubUid=?", new String[]{String.valueOf(pubUid)});
        } catch (Exception e) {
            PubLog.debug("PubInfoLocalSearchTable remove exception: " + e);
        }
    }

    public  List<PubInfoItem> searchPubInfos(String content){
        List<PubInfoItem> items = new ArrayList<>();
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            PubLog.debug("DBService PubInfoLocalSearchTable search mDB is null or is not open");

            return items;
        }
        if (TextUtils.isEmpty(content)) {
            PubLog.debug("DBService PubInfoLocalSearchTable search param is null or empty");
            return items;
        }

        // The padded text is the fallback for the second pattern when toPinyinPair gives null or
        // an empty array; only param[0] is ever used.
        String padded = content + " ";
        String[] param = PinyinUtils.toPinyinPair(content);
        // The IN subquery returns each pub_info row at most once, even when several index rows for
        // the same pubUid match.
        String sql = "SELECT * FROM pub_info WHERE pubUid IN " +
                "(SELECT pubUid FROM pubinfo_local_search WHERE content LIKE ?"
                +" or content like ?)";
        // Example: for content "ab" with no pinyin result, the patterns are "%ab%" and "%ab %"; if
        // param[0] is "xy", the second becomes "%xy %", so that text must be followed by a space
        // in the stored content.
        String[] args = new String[]{
                "%" + content + "%",
                "%" + (param != null && param.length > 0 ? param[0] + " " : padded) + "%"
        };

        Cursor cursor = dbHelper.database.rawQuery(sql, args);

        if (cursor == null) {
            PubLog.debug("DBService PubInfoLocalSearchTable search cursor is null");
            return items;
        }

        if (cursor.getCount() == 0) {
            PubLog.debug("DBService PubInfoLocalSearchTable search cursor count is 0");
            cursor.close();
            return items;
        }

        cursor.moveToFirst();
        // isEncryed is not read here, unlike in PubInfoTable.loadPubInfos, so flags on these items
        // is never set by this method.
        int col_pubUid = cursor.getColumnIndex("pubUid");
        int col_status = cursor.getColumnIndex("status");
        int col_type = cursor.getColumnIndex("type");
        int col_menu_feature = cursor.getColumnIndex("menu_feature");
        int col_passport = cursor.getColumnIndex("passport");
        int col_avatarUrl = cursor.getColumnIndex("avatarUrl");
        int col_bigAvatarUrl = cursor.getColumnIndex("bigAvatarUrl");
        int col_name = cursor.getColumnIndex("name");
        int col_description = cursor.getColumnIndex("description");
        int col_json_ext = cursor.getColumnIndex("json_ext");
        int col_uts = cursor.getColumnIndex("uts");
        int col_cid = cursor.getColumnIndex("cid");

        do {
            PubInfoItem pubinfo = new PubInfoItem();
            pubinfo.pubId = cursor.getLong(col_pubUid);
            pubinfo.status = (short)cursor.getInt(col_status);
            pubinfo.type = cursor.getInt(col_type);
            pubinfo.menuFeature = cursor.getInt(col_menu_feature);
            pubinfo.passport = cursor.getString(col_passport);
            pubinfo.avatarUrl = cursor.getString(col_avatarUrl);
            pubinfo.bigAvatarUrl = cursor.getString(col_bigAvatarUrl);
            pubinfo.name = cursor.getString(col_name);
            pubinfo.description = cursor.getString(col_description);
            pubinfo.uts = cursor.getLong(col_uts);
            pubinfo.jsonExt = cursor.getString(col_json_ext);
            // The cid column is what fills sortOrder.
            pubinfo.sortOrder = cursor.getInt(col_cid);

            items.add(pubinfo);
        } while(cursor.moveToNext());

        if (cursor != null)
            cursor.close();

        return items;
    }
}

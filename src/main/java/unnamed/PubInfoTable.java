/*
 * Keeps the pub_info table and an in-memory HashMap of PubInfoItem, keyed by pubUid, in step.
 * loadPubInfos fills the map from every row and must run first, because getPubInfo reads only the
 * map and addPubInfo uses the map to choose between insert and update. clearOldDatas deletes rows
 * and map entries whose uts is older than one day, while getDataCount asks the database directly,
 * so its count can differ from the map's size. All methods except getDataCount are synchronized on
 * the instance.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

public class PubInfoTable {
    final PubDBService dbHelper;
    // in-memory cache of pub_info rows keyed by pubUid
    private HashMap<Long, PubInfoItem> pubInfos;

    public PubInfoTable(PubDBService mDBService){
        dbHelper = mDBService;
        pubInfos = new HashMap<>();
    }

    public void reset() {
    }

    /**
     * Rows are put into the map, which is never cleared first; entries whose rows have since been
     * deleted stay cached.
     */
    public synchronized void loadPubInfos() {
        if (dbHelper.database == null || !dbHelper.database.isOpen())return;

        Cursor cursor = dbHelper.database.query("pub_info", null, null, null, null, null, null);
        if (cursor == null) {
            PubLog.debug("DBService.loadPubInfos, cursor == null for table pub_info");
            return;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();

        int col_pubid = cursor.getColumnIndex("pubUid");
        int col_status = cursor.getColumnIndex("status");
        int col_type = cursor.getColumnIndex("type");
        int col_menu_feature = cursor.getColumnIndex("menu_feature");
        int col_passport = cursor.getColumnIndex("passport");
        int col_avatarUrl = cursor.getColumnIndex("avatarUrl");
        int col_bigAvatarUrl = cursor.getColumnIndex("bigAvatarUrl");
        int col_name = cursor.getColumnIndex("name");
        int col_description = cursor.getColumnIndex("description");
        int col_uts = cursor.getColumnIndex("uts");
        int col_json_ext= cursor.getColumnIndex("json_ext");
        int col_isEncryed = cursor.getColumnIndex("isEncryed");
        int col_sortOrder = cursor.getColumnIndex("cid");
        do {
            PubInfoItem pubinfo = new PubInfoItem();
            pubinfo.pubId = cursor.getLong(col_pubid);
            // status is narrowed to short and isEncryed, below, to byte, so stored values outside
            // those ranges wrap; for example, 200 read into the byte flags becomes -56.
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
            pubinfo.flags = (byte)cursor.getInt(col_isEncryed);
            pubinfo.sortOrder = cursor.getInt(col_sortOrder);
            // If two rows share a pubUid, the later row overwrites the earlier one in the map.
            pubInfos.put(pubinfo.pubId, pubinfo);
        } while(cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }
        PubLog.info("DBService.PubInfoTable.loadPubInfos, size=" + pubInfos.size());
    }

    public synchronized void addPubInfo(PubInfoItem item) {
        if (dbHelper.database == null || !dbHelper.database.isOpen())return;

        try {
            // The insert-or-update choice rests on the cache alone, so a uid that is already in
            // the table but not yet loaded takes the insert path.
            PubInfoItem mInfo = pubInfos.get(item.pubId);
            if (mInfo == null) {
                ContentValues cv = new ContentValues();
                cv.put("pubUid", item.pubId);
                cv.put("status", item.status);
                cv.put("type", item.type);
                cv.put("menu_feature", item.menuFeature);
                cv.put("passport", item.passport);
                cv.put("avatarUrl", item.avatarUrl);
                cv.put("bigAvatarUrl", item.bigAvatarUrl);
                cv.put("name", item.name);
                cv.put("description", item.description);
                cv.put("uts", item.uts);
                cv.put("json_ext", item.jsonExt);
                cv.put("isEncryed", item.flags);
                cv.put("cid", item.sortOrder);

                // SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing,
                // and the item is cached on the next line either way.
                dbHelper.database.insert("pub_info", null, cv);

                // The caller's own object becomes the cached entry, so later changes the caller
                // makes to it show up in getPubInfo.
                pubInfos.put(item.pubId, item);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("pubUid", item.pubId);
                cv.put("status", item.status);
                cv.put("type", item.type);
                cv.put("menu_feature", item.menuFeature);
                cv.put("passport", item.passport);
                cv.put("avatarUrl", item.avatarUrl);
                cv.put("bigAvatarUrl", item.bigAvatarUrl);
                cv.put("name", item.name);
                cv.put("description", item.description);
                cv.put("uts", item.uts);
                cv.put("json_ext", item.jsonExt);
                cv.put("isEncryed", item.flags);
                cv.put("cid", item.sortOrder);

                String whereClause = "pubUid=?";
                dbHelper.database.update("pub_info", cv, whereClause, new String[]{Long.toString(item.pubId)});

                // The cached object is updated in place, so references already handed out by
                // getPubInfo see the new values; pubId is not copied because it is the map key and
                // already matches.
                mInfo.status = item.status;
                mInfo.type = item.type;
                mInfo.menuFeature = item.menuFeature;
                mInfo.passport = item.passport;
                mInfo.avatarUrl = item.avatarUrl;
                mInfo.bigAvatarUrl = item.bigAvatarUrl;
                mInfo.name = item.name;
                mInfo.description = item.description;
                mInfo.uts = item.uts;
                mInfo.jsonExt = item.jsonExt;
                mInfo.flags = item.flags;
                mInfo.sortOrder = item.sortOrder;
            }
        } catch (Exception ex) {
            PubLog.debug("DBService.PubInfoTable.addPubInfo, ex=" + ex.toString());
        }
    }

    /**
     * Returns the cached instance itself, or null when the uid is absent or loadPubInfos has not
     * run.
     */
    public synchronized PubInfoItem getPubInfo(long pubUid) {
        if (pubInfos.containsKey(pubUid)) {
            return pubInfos.get(pubUid);
        }
        return null;
    }

    /**
     * Not synchronized, and it never touches the map; it returns 0 when the database is
     * unavailable.
     */
    public int getDataCount() {
        int counts = 0;
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            PubLog.debug("DBService getDataCount, mDB is null");
            return counts;
        }

        String sql = "SELECT COUNT(*) FROM pub_info";
        Cursor cursor = dbHelper.database.rawQuery(sql, null);

        if (cursor == null) {
            PubLog.debug("DBService getDataCount, cursor == null for table uinfo");
            return counts;
        }

        if (cursor.getCount() == 0) {
            PubLog.debug("DBService getDataCount, rows==0");
            cursor.close();
            return counts;
        }

        cursor.moveToFirst();
        // COUNT(*) always yields exactly one row, and column 0 holds the total.
        counts = cursor.getInt(0);

        cursor.close();
        return counts;
    }

    /**
     * uts is compared as epoch milliseconds. For example, at now = 1,700,000,000,000 the cutoff is
     * 1,699,913,600,000 (86,400,000 ms earlier). Matching entries are removed from pubInfos as
     * well as from the database.
     */
    public synchronized void clearOldDatas() {
        // Nothing here catches exceptions, so a failing delete propagates to the caller and leaves
        // the map untouched.
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            PubLog.debug("DBService clearOldDatas, mDB is null or is not open");
            return;
        }
        long tts = System.currentTimeMillis();
        String whereClause = " uts < ?";

        // drop entries older than one day
        long cutoff = tts - 24 * 60 * 60 * 1000;
        dbHelper.database.delete("pub_info", whereClause, new String[]{String.valueOf(cutoff)});
        // Iterator.remove drops entries during the walk without triggering a
        // ConcurrentModificationException.
        Iterator<PubInfoItem> it = pubInfos.values().iterator();
        while (it.hasNext()) {
            if (it.next().uts < cutoff) {
                it.remove();
            }
        }
    }
}

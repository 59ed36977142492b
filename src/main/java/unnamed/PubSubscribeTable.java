/*
 * Mirrors the pub_subscribe table in a HashMap of PubCacheEntry, mapping columns onto entry
 * fields: pubUid to timestamp, name to key, type to kind, json_ext to value, and star to size.
 * loadSubscribes fills the map, and the two getters read only the map. replaceList swaps all rows
 * of one type, addSubscribe inserts or updates a single row, and unsubscribe deletes one. Every
 * method is synchronized on the instance, and each writer updates the map only after its database
 * call returns without an exception.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PubSubscribeTable {
    final PubDBService dbHelper;

    /**
     * Keyed by each entry's timestamp field, which holds the pubUid column.
     */
    private HashMap<Long, PubCacheEntry> subscribes;

    public PubSubscribeTable(PubDBService mDBService){
        dbHelper = mDBService;
        subscribes = new HashMap<>();
    }

    public synchronized void clearCache() {
        subscribes.clear();
    }

    public synchronized void loadSubscribes() {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }
        Cursor cursor = dbHelper.database.query("pub_subscribe", null, null, null, null, null, null);
        if (cursor == null) {
            PubLog.debug("DBService.PubSubscibeTable, cursor == null for table pub_subscribe");
            return;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();

        int col_id = cursor.getColumnIndex("pubUid");
        int col_name = cursor.getColumnIndex("name");
        int col_type = cursor.getColumnIndex("type");
        int col_json_ext = cursor.getColumnIndex("json_ext");
        int col_star = cursor.getColumnIndex("star");

        do {

            PubCacheEntry item = new PubCacheEntry();
            // The pubUid value goes into timestamp, and that field is the map key that
            // getSubscribe's pubId is matched against.
            item.timestamp = cursor.getLong(col_id);
            item.key = cursor.getString(col_name);
            item.kind = cursor.getInt(col_type);
            item.value = cursor.getString(col_json_ext);
            item.size = cursor.getInt(col_star);

            subscribes.put(item.timestamp, item);
        } while(cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }
        PubLog.info("DBService.PubSubscibeTable.loadSubscribes, size=" + subscribes.size());
    }

    /**
     * Builds a new list that shares the cached entry objects; its order follows HashMap iteration,
     * not table order.
     */
    public synchronized ArrayList<PubCacheEntry> getSubscribesByType(int type) {
        ArrayList<PubCacheEntry> list = new ArrayList<>();

        for (Map.Entry<Long, PubCacheEntry> entry : subscribes.entrySet()) {
            PubCacheEntry item = entry.getValue();

            // type 0 matches every entry
            if (type == 0 || item.kind == type) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized PubCacheEntry getSubscribe(long pubId) {
        if (subscribes.containsKey(pubId)) {
            return subscribes.get(pubId);
        }
        return  null;
    }

    public synchronized void replaceList(ArrayList<PubCacheEntry> list, int type) {
        if (dbHelper.database == null || !dbHelper.database.isOpen() ||
                list == null) {
            return;
        }

        try {
            String whereClause = "type=?";
            // This delete and the cache pruning below run before beginTransaction, so a later
            // insert failure does not roll them back.
            dbHelper.database.delete("pub_subscribe", whereClause, new String[]{Integer.toString(type)});

            // Keys are collected first and removed afterwards, so the map is not changed while its
            // entry set is being iterated.
            ArrayList<Long> removes = new ArrayList<>();
            for (Map.Entry<Long, PubCacheEntry> entry : subscribes.entrySet()) {
                PubCacheEntry item = entry.getValue();

                if (item.kind == type) {
                    removes.add(item.timestamp);
                }
            }

            for (int i = 0; i < removes.size(); i++) {
                subscribes.remove(removes.get(i));
            }

            SQLiteStatement stmt = dbHelper.database.compileStatement("insert into pub_subscribe" +
                    "(pubUid, name, type,json_ext , star) values (?,?,?,?,?)");

            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise the inserts roll back, but entries already put into the map stay there.
            dbHelper.database.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                PubCacheEntry item = list.get(i);

                StatementBinder.bind(stmt, 1, item.timestamp);
                StatementBinder.bind(stmt, 2, item.key);
                StatementBinder.bind(stmt, 3, item.kind);
                StatementBinder.bind(stmt, 4, item.value);
                StatementBinder.bind(stmt, 5, item.size);

                StatementBinder.execute(stmt);

                // List entries are cached and inserted whatever their kind, and a repeated pubUid
                // leaves the later entry in the map.
                subscribes.put(item.timestamp, item);
            }
            dbHelper.database.setTransactionSuccessful();
        }catch (Exception e) {
            PubLog.info("DBService.PubSubscibeTable.replaceList, ex=" + e.toString());
        } finally {
            // inTransaction is checked because an exception can occur before beginTransaction,
            // when there is no transaction to end.
            if (dbHelper.database.inTransaction()) {
                dbHelper.database.endTransaction();
            }
        }
    }



    public synchronized void addSubscribe(PubCacheEntry item) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }

        // Insert or update is chosen from the cache, so loadSubscribes should have run for
        // existing rows to take the update path.
        PubCacheEntry mInfo = subscribes.get(item.timestamp);
        if (mInfo == null) {
            ContentValues cv = new ContentValues();
            cv.put("pubUid", item.timestamp);
            cv.put("name", item.key);
            cv.put("type", item.kind);
            cv.put("json_ext", item.value);
            cv.put("star", item.size);

            try {
                dbHelper.database.insert("pub_subscribe", null, cv);

                subscribes.put(item.timestamp, item);
            } catch (Exception ex) {
                PubLog.info("DBService.PubSubscibeTable.addSubscribe, ex=" + ex.toString());
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("pubUid", item.timestamp);
            cv.put("name", item.key);
            cv.put("type", item.kind);
            cv.put("json_ext", item.value);
            cv.put("star", item.size);

            try {
                String whereClause = "pubUid=?";
                dbHelper.database.update("pub_subscribe", cv, whereClause, new String[]{Long.toString(item.timestamp)});

                // The caller's object replaces the cached entry instead of being copied into it,
                // so references handed out earlier keep the old values.
                subscribes.remove(item.timestamp);
                subscribes.put(item.timestamp, item);
            } catch (Exception ex) {
                PubLog.info("DBService.PubSubscibeTable.addSubscribe, ex=" + ex.toString());
            }
        }
    }

    public synchronized void unsubscribe(long pubId) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }

        try {
            String whereClause = "pubUid=?";
            dbHelper.database.delete("pub_subscribe", whereClause, new String[]{Long.toString(pubId)});

            // The cache entry is dropped only if the delete returned without throwing.
            subscribes.remove(pubId);

        } catch (Exception ex) {
            PubLog.info("DBService.PubSubscibeTable.unsubscribe, ex=" + ex.toString());
        }
    }

}

/*
 * Keeps table uconfig and an in-memory map of its rows in step. loadConfigs fills the map from
 * disk, the add and replace methods write to SQLite and the map together, and reads are served
 * from the map alone. Every public method is synchronized on the table object, so map and database
 * changes from different threads don't interleave. loadConfigs must run after the database is open
 * and before any reads, since getConfig and getAllConfigs never fall back to disk. Map keys always
 * come from UserDBService.buildKey, so every path builds a key the same way.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理能力封装<br>
 * 操作表uconfig
 */
public class UConfigTable {
    /**
     * Owner of the shared database handle. Each method that touches disk checks service.database
     * for null or closed first.
     */
    final UserDBService service;

    /**
     * In-memory copy of table uconfig, keyed by UserDBService.buildKey(item). Lookups read only this
     * map, never the disk.
     */
    private HashMap<String, UConfigItem> configMap;

    public UConfigTable(final UserDBService service) {
        this.service = service;
        this.configMap = new HashMap<String, UConfigItem>();
    }

    /**
     * Empties only the map. Rows on disk remain, so a later loadConfigs brings them back.
     */
    public synchronized void clear() {
        this.configMap.clear();
    }

    /**
     * 从磁盘加载配置数据，全量加载到内存以供访问
     */
    public synchronized boolean loadConfigs() {
        // Returns false only for a closed database or a null cursor. An empty table counts as
        // success.
        if (null == service.database || !service.database.isOpen()) {
            SdkLog.error("DBService.loadConfigs, mDB is null or is not open");
            return false;
        }
        Cursor cursor = service.database.query("uconfig", null, null, null, null, null, null, null);
        if (cursor == null) {
            SdkLog.error("DBService.loadConfigs, cursor == null for table uconfig");
            return false;
        }
        int rows = cursor.getCount();
        if (rows == 0) {
            cursor.close();
            return true;
        }
        // Existing map entries are not cleared first, so loading merges over them. Rows whose key1
        // and key2 build the same key leave the last row read.
        cursor.moveToFirst();
        int col_key1 = cursor.getColumnIndex("key1");
        int col_key2 = cursor.getColumnIndex("key2");
        int col_value = cursor.getColumnIndex("value");
        do {
            UConfigItem item = new UConfigItem();
            item.firstKey = cursor.getString(col_key1);
            item.secondKey = cursor.getString(col_key2);
            item.value = cursor.getString(col_value);
            String key = UserDBService.buildKey(item);
            configMap.put(key, item);
        } while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * 获取全部配置数据
     */
    public synchronized ArrayList<UConfigItem> getAllConfigs() {
        // Returns a new list holding the map's item objects in HashMap iteration order, so the
        // order is not stable. An empty map gives an empty list.
        ArrayList<UConfigItem> buddies = new ArrayList<UConfigItem>();
        for (Map.Entry<String, UConfigItem> entry : configMap.entrySet()) {
            buddies.add(entry.getValue());
        }
        return buddies;
    }

    /**
     * 添加单个config
     */
    public synchronized void addConfig(UConfigItem item) {
        if (null == service.database || !service.database.isOpen()) {
            return;
        }

        // Whether the map already holds the key decides insert versus update. The map must
        // therefore reflect disk (load it first), or a row already on disk takes the insert path.
        String key = UserDBService.buildKey(item);
        UConfigItem inMaps = configMap.get(key);
        if (inMaps == null) {
            // add
            ContentValues _values = new ContentValues();
            _values.put("key1", item.firstKey);
            _values.put("key2", item.secondKey);
            _values.put("value", item.value);
            // 插入一行数据，数据由_values提供
            try {
                service.database.insert("uconfig", null, _values);
            } catch (Exception ex) {
                SdkLog.error("DBService.UConfigTable.addConfig, ex=" + ex.getMessage());
            }

            // The map is updated even when the insert threw, so memory can hold an item that is
            // not on disk.
            configMap.put(key, item);
        } else {
            // update
            ContentValues _values = new ContentValues();
            _values.put("value", item.value);
            // The cached object takes the new value before the database update, so it keeps that
            // value even if the update fails. Only the value changes; the keys stay as they are.
            inMaps.value = item.value;

            try {
                // A null or empty secondKey matches only the row with that key1 whose key2 is null
                // or empty.
                if (null != item.secondKey && !TextUtils.isEmpty(item.secondKey)) {
                    service.database.update("uconfig", _values, "key1=? and key2=?", new String[] { item.firstKey,
                            item.secondKey });
                } else {
                    service.database.update("uconfig", _values, "key1=? and (key2 is null or key2='')", new String[] { item.firstKey });
                }
            } catch (Exception ex) {
                SdkLog.error("DBService.UConfigTable.addConfig, ex=" + ex.getMessage());
            }

        }
    }

    /**
     * 批量添加config
     */
    public synchronized void addConfigs(ArrayList<UConfigItem> list) {
        // Uses insert or replace so existing and new rows share one path inside one transaction.
        // The map is updated item by item as the loop goes.
        if ((null == service.database) || !service.database.isOpen())
            return;

        SQLiteStatement stmt = service.database.compileStatement("insert or replace into uconfig(key1, key2, value) values(?,?,?)");
        service.database.beginTransaction();
        try {
            for (int i = 0; i < list.size(); ++i) {
                UConfigItem item = list.get(i);
                StatementBinder.bind(stmt, 1, item.firstKey);
                StatementBinder.bind(stmt, 2, item.secondKey);
                StatementBinder.bind(stmt, 3, item.value);
                StatementBinder.execute(stmt);

                String key = UserDBService.buildKey(item);
                configMap.put(key, item);
            }
            // Reached only if every row executed. Any exception skips this, so endTransaction
            // rolls back every row of the batch.
            service.database.setTransactionSuccessful();
        } catch (Exception e) {
            SdkLog.error("DBService.addConfigs, ex=" + e.toString());
        } finally {
            if (service.database.inTransaction()) {
                service.database.endTransaction();
            }
        }
    }

    /**
     * 批量替换config
     */
    public synchronized void replaceConfigs(ArrayList<UConfigItem> list) {
        if ((null == service.database) || !service.database.isOpen()) {
            return;
        }
        if (null == list || list.isEmpty()) {
            return;
        }

        // 分拣出待添加项和待更新项
        List<UConfigItem> needAddItems = new ArrayList<UConfigItem>();
        List<UConfigItem> needUpdateItems = new ArrayList<UConfigItem>();
        for (UConfigItem it : list) {
            String key = UserDBService.buildKey(it);
            if (!configMap.containsKey(key)) {
                needAddItems.add(it);
            } else {
                needUpdateItems.add(it);
            }
        }

        // 清空现配置项
        List<UConfigItem> oldItems = new ArrayList<UConfigItem>(configMap.values());
        // The map is rebuilt from the new list only, so after a completed run it holds just the
        // new items.
        configMap.clear();

        // 事务批处理
        service.database.beginTransaction();
        // There is no catch here. An exception from the insert statements propagates after finally
        // ends the transaction without success, which rolls back all changes. Per-row update and
        // delete failures are only logged.
        try {
        // 更新更新项
        for (UConfigItem it : needUpdateItems) {
            ContentValues _values = new ContentValues();
            _values.put("value", it.value);
            try {
                if (null != it.secondKey && !TextUtils.isEmpty(it.secondKey)) {
                    service.database.update("uconfig", _values, "key1=? and key2=?", new String[] { it.firstKey,
                            it.secondKey });
                } else {
                    service.database.update("uconfig", _values, "key1=?", new String[] { it.firstKey });
                }
            } catch (Exception ex) {
                SdkLog.error("DBService.UConfigTable.replaceConfig, ex=" + ex.getMessage());
            }

            String key = UserDBService.buildKey(it);
            configMap.put(key, it);
        }
        // 追加新增项
        SQLiteStatement stmt = service.database.compileStatement("insert or replace into uconfig(key1, key2, value) values(?,?,?)");
        for (UConfigItem it : needAddItems) {
            StatementBinder.bind(stmt, 1, it.firstKey);
            StatementBinder.bind(stmt, 2, it.secondKey);
            StatementBinder.bind(stmt, 3, it.value);
            StatementBinder.execute(stmt);

            String key = UserDBService.buildKey(it);
            configMap.put(key, it);
        }
        // 删除不在新列表中的旧项
        for (UConfigItem it : oldItems) {
            // An old item is deleted only when its key was not re-added from the new list. A null
            // or empty key2 matches rows whose key2 is null or empty.
            if (!configMap.containsKey(UserDBService.buildKey(it))) {
                try {
                    if (null != it.secondKey && !TextUtils.isEmpty(it.secondKey)) {
                        service.database.delete("uconfig", "key1=? and key2=?", new String[] { it.firstKey,
                                it.secondKey });
                    } else {
                        service.database.delete("uconfig", "key1=? and (key2 is null or key2='')", new String[] { it.firstKey });
                    }
                } catch (Exception ex) {
                    SdkLog.error("DBService.UConfigTable.replaceConfig, ex=" + ex.getMessage());
                }
            }
        }
        service.database.setTransactionSuccessful();
        } finally {
            service.database.endTransaction();
        }
    }

    /**
     * 获取某个config项
     */
    public synchronized UConfigItem getConfig(String first, String second) {
        // A throwaway item carries the two keys, so the lookup key is built exactly as when
        // storing. Returns null when the pair is absent, without touching disk.
        UConfigItem item = new UConfigItem();
        item.firstKey = first;
        item.secondKey = second;
        String key = UserDBService.buildKey(item);
        if (this.configMap.containsKey(key)) {
            return this.configMap.get(key);
        }

        return null;
    }
}

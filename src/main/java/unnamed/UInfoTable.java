/*
 * Stores user profiles in table uinfo behind an LRU cache keyed by uid. getInfo reads the cache
 * and falls back to loadInfoFromDb, which caches whatever it finds. addInfo and addInfos write
 * through to both, merging into an existing record field by field. getDataCount and clearOldDatas
 * let a caller prune the table by the stamp column. Most methods are synchronized on the table
 * object, so cache access and the matching database calls happen under one lock.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collection;

/**
 * 数据库管理能力封装--><br>
 * 联系人信息缓存能力封装<--><br>
 * 操作表uinfo
 */
public class UInfoTable {
    final UserDBService service;
    
    /**
     * Holds recently read or written profiles. In this class, clear and clearOldDatas are the only
     * paths that remove entries explicitly.
     */
    private ClearableLruCache<Long, UInfoItem> infoCache;

    public UInfoTable(final UserDBService service) {
        this.service = service;
        infoCache = new ClearableLruCache<Long, UInfoItem>(200 * 1024);
    }

    public synchronized void clear() {
        // Empties only the cache. Rows on disk stay and are reloaded on the next getInfo.
        this.infoCache.evictAll();
    }
    
    /**
     * 查询并获取用户信息<br>
     * 按顺序：内存-->本地-->返回
     */
    public synchronized UInfoItem getInfo(long uid) {
        // A miss (null) goes to disk, and a disk hit is cached, so a repeat call for the same uid
        // doesn't query again unless the entry was evicted. Returns null when neither the cache
        // nor the table has the uid.
        UInfoItem info = this.infoCache.get(uid);
        if (info == null) {
            info = loadInfoFromDb(uid);
        }

        return info;
    }

    /**
     * 从本地数据库获取用户信息<br>
     * 并进行内存缓存
     */
    public synchronized UInfoItem loadInfoFromDb(long uid) {
        UInfoItem item = null;
        if ((null == service.database) || !service.database.isOpen()) {
            SdkLog.error("DBService.getInfoFromDB, mDB is null or is not open");
            return null;
        }

        // The uid is bound as a string parameter, and only the first matching row is read.
        Cursor cursor = service.database.query("uinfo", null, "uid=?", new String[] { Long.toString(uid) }, null,
                null, null, null);
        if (cursor == null) {
            SdkLog.error("DBService.getInfoFromDB, cursor == null for table uinfo");
            return null;
        }
        int rows = cursor.getCount();
        if (rows == 0) {
            cursor.close();
            return null;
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
        int col_status = cursor.getColumnIndex("status");
        int col_user_type = cursor.getColumnIndex("user_type");
        int col_cid = cursor.getColumnIndex("cid");

        // With no uid column the method returns null and caches nothing.
        if (col_uid < 0) {
            SdkLog.error("DBService.getInfoFromDB, col_uid<0, return");
            cursor.close();
            return null;
        }

        item = new UInfoItem();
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
        item.jsonExt = cursor.getString(col_json_ext);
        item.status = cursor.getShort(col_status);
        item.userType = cursor.getShort(col_user_type);
        item.cid = cursor.getInt(col_cid);

        // addInfo's update path edits the object returned here, which is the same object just put
        // in the cache.
        infoCache.put(item.uid, item);

        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * 添加用户信息到本地数据库<br>
     * 同时在内存缓存中更新用户信息
     * 
     * @param item
     *            用户信息
     */
    public synchronized void addInfo(final UInfoItem item) {
        if ((null == service.database) || !service.database.isOpen()) {
            SdkLog.error("DBService.addUInfo, mDB is null or is not open");
            return;
        }
        if ((item == null) || (service.database == null)) {
            return;
        }
        if (item.uid == 0) {
            SdkLog.error("DBService.addUInfo, invalid uid=" + item.uid);
            return;
        }
        // 判断内存中是否存在，若存在，更新内存对象即可，数据库含回写动作
        UInfoItem inMaps = getInfo(item.uid);
        if (inMaps == null) {
            // add
            ContentValues _values = new ContentValues();
            _values.put("uid", item.uid);
            _values.put("nick", item.nick);
            _values.put("mobile", item.mobile);
            _values.put("passport", item.passport);
            _values.put("sign", item.sign);
            _values.put("source", item.source);
            _values.put("stamp", item.stamp);
            _values.put("address", item.address);
            _values.put("sex", item.sex);
            _values.put("age", item.age);
            _values.put("avatar", item.avatar);
            _values.put("avatar_big", item.avatarBig);
            _values.put("json_ext", item.jsonExt);
            _values.put("status", item.status);
            _values.put("user_type", item.userType);
            _values.put("cid", item.cid);

            // 插入一行数据，数据由_values提供
            try {
                // An insert failure is only logged, and the item is still cached below, so the
                // cache can hold a profile that is not on disk.
                service.database.insert("uinfo", null, _values);
            } catch (Exception e) {
                SdkLog.error("DBService.addUInfo, e=" + e.getMessage());
            }

            infoCache.put(item.uid, item);
        } else {
            // update
            ContentValues _values = new ContentValues();
            // Merge rule: nick, mobile, passport and address overwrite only when non-empty; sign,
            // avatar, avatarBig and jsonExt when non-null; sex, age, source and stamp when
            // non-zero; status, userType and cid whenever they differ from the cached value. For
            // example, an update with nick "Tom" and sex 0 writes nick and keeps the stored sex.
            _values.put("uid", item.uid);
            if (null != item.nick && item.nick.length() != 0) {
                _values.put("nick", item.nick);
                inMaps.nick = item.nick;
            }

            if (null != item.mobile && item.mobile.length() != 0) {
                _values.put("mobile", item.mobile);
                inMaps.mobile = item.mobile;
            }

            if (null != item.passport && item.passport.length() != 0) {
                _values.put("passport", item.passport);
                inMaps.passport = item.passport;
            }

            if (null != item.address && !item.address.isEmpty()) {
                _values.put("address", item.address);
                inMaps.address = item.address;
            }

            if (item.sex != 0) {
                _values.put("sex", item.sex);
                inMaps.sex = item.sex;
            }

            if (item.age != 0) {
                _values.put("age", item.age);
                inMaps.age = item.age;
            }

            if (item.avatar != null) {
                _values.put("avatar", item.avatar);
                inMaps.avatar = item.avatar;
            }

            if (item.avatarBig != null) {
                _values.put("avatar_big", item.avatarBig);
                inMaps.avatarBig = item.avatarBig;
            }

            if (null != item.sign) {
                _values.put("sign", item.sign);
                inMaps.sign = item.sign;
            }

            if (0 != item.source) {
                _values.put("source", item.source);
                inMaps.source = item.source;
            }

            if (0 != item.stamp) {
                _values.put("stamp", item.stamp);
                inMaps.stamp = item.stamp;
            }

            if (null != item.jsonExt) {
                _values.put("json_ext", item.jsonExt);
                inMaps.jsonExt = item.jsonExt;
            }

            // Because this compares against the cached value, a status of 0 can be written, unlike
            // sex or age.
            if (item.status != inMaps.status) {
                _values.put("status", item.status);
                inMaps.status = item.status;
            }

            if (item.userType != inMaps.userType) {
                _values.put("user_type", item.userType);
                inMaps.userType = item.userType;
            }

            if (item.cid != inMaps.cid) {
                _values.put("cid", item.cid);
                inMaps.cid = item.cid;
            }

            // Unlike the insert path, this update has no try/catch, so a database exception
            // propagates after the cached object has already been changed.
            service.database.update("uinfo", _values, "uid=?", new String[] { Long.toString(item.uid) });
        }
    }

    /**
     * 添加用户信息到本地数据库<br>
     * 同时在内存缓存中更新用户信息
     * 
     * @param list
     *            用户信息列表
     */
    public synchronized void addInfos(Collection<UInfoItem> list) {
        if ((null == service.database) || !service.database.isOpen()) {
            SdkLog.error("DBService.addUInfo, mDB is null or is not open");
            return;
        }
        if ((null == list) || list.isEmpty()) {
            return;
        }

        // A single item skips the transaction, while larger lists share one. addInfo re-enters
        // this lock because both methods are synchronized on the same object.
        if (list.size() <= 1) {
            for (UInfoItem item : list) {
                addInfo(item);
            }
        } else {
            // 事务批处理
            service.database.beginTransaction();
            try {
                for (UInfoItem item : list) {
                    addInfo(item);
                }
                // An exception escaping addInfo, such as one from its update path, skips this, so
                // endTransaction rolls back the rows the batch had written.
                service.database.setTransactionSuccessful();
            } finally {
                service.database.endTransaction();
            }
        }
    }

    /**
     * 添加额外信息
     */
    public void updateExtendInfo(long uid, String extend) {
        // A non-positive uid or a null extend returns at once. An empty string is accepted.
        if ((0 >= uid) || (null == extend)) {
            return;
        }

        // Only a uid already known to the cache or disk is updated; an unknown uid is skipped
        // without inserting a row. The cached object is changed together with the row.
        UInfoItem oldone = getInfo(uid);
        if (oldone != null) {
            if (null != service.database && service.database.isOpen()) {
                ContentValues _values = new ContentValues();
                _values.put("json_ext", extend);
                oldone.jsonExt = extend;
                service.database.update("uinfo", _values, "uid=?", new String[] { Long.toString(uid) });
            } else {
                SdkLog.error("updateExtendInfo db is null or is not open");
            }
        }
    }

    /**
     * 获取当前本地数据库的联系人数量
     */
    public int getDataCount() {
        if ((null == service.database) || !service.database.isOpen()) {
            SdkLog.error("DBService getDataCount, mDB is null or is not open");
            return 0;
        }

        // COUNT(*) yields one row even for an empty table, so the rows==0 branch is not reached
        // for a normal query. Every failure returns 0.
        String sql = "SELECT COUNT(*) FROM uinfo";
        Cursor cursor = service.database.rawQuery(sql, null);
        int dataCount = 0;
        if (cursor == null) {
            SdkLog.error("DBService getDataCount, cursor == null for table uinfo");
            return dataCount;
        }
        int rows = cursor.getCount();
        if (rows == 0) {
            SdkLog.error("DBService getDataCount, rows==0");
            cursor.close();
            return dataCount;
        }
        cursor.moveToFirst();
        dataCount = cursor.getInt(0);
        cursor.close();

        return dataCount;
    }

    /**
     * 清理上次更新时间为一天以前的联系人信息
     */
    public synchronized void clearOldDatas() {
        if ((null == service.database) || !service.database.isOpen()) {
            SdkLog.error("DBService clearOldDatas, mDB is null or is not open");
            return;
        }

        // 86400000 ms is 24 hours. For example, at now = 100,000,000 the cutoff is 13,600,000, so
        // a row stamped 10,000,000 is removed.
        long timeout = System.currentTimeMillis() - 86400000L;

        // Users deleted here leave the memory cache too, so a later addInfo inserts them again.
        service.database.delete("uinfo", " stamp < ?", new String[] { String.valueOf(timeout) });
        // Removal walks snapshot() rather than the live cache and applies the same cutoff, so the
        // cache and the table drop the same uids.
        for (UInfoItem info : infoCache.snapshot().values()) {
            if (info.stamp < timeout) {
                infoCache.remove(info.uid);
            }
        }
    }
}

package com.meituan.android.common.locate.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.locate.locator.GearsLocator;
import com.meituan.android.common.locate.provider.CellInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the network locator's lookups (wifi and cell snapshot plus the location returned) for a
 * week, so a later start can answer from them without a request.
 */
public class LocationDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "gears_locations.db";
    private static final String TABLE = "gears_info";
    static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Gson gson = new Gson();

    public LocationDbManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (post_id INTEGER, info_key TEXT, wifi TEXT, cell TEXT,"
                + " lat REAL, lng REAL, accuracy REAL, location_id TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The highest post id stored, 0 when there is none.
     */
    public int getCurrId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(post_id) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Drops the lookups older than a week.
     */
    public void deleteInfo() {
        long limit = System.currentTimeMillis() - KEEP_MILLIS;
        getWritableDatabase().delete(TABLE, "time < ?", new String[]{String.valueOf(limit)});
    }

    public void addInfo(GearsLocator.GearsInfo info, String key) {
        Location location = info.getLocation();
        if (location == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("post_id", info.getPostId());
        values.put("info_key", key);
        values.put("wifi", gson.toJson(info.getWifi()));
        values.put("cell", gson.toJson(info.getCell()));
        values.put("lat", location.getLatitude());
        values.put("lng", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        Bundle extras = location.getExtras();
        values.put("location_id", extras == null ? "" : extras.getString("locationID"));
        values.put("time", location.getTime());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Loads every stored lookup into the map, under its key.
     */
    public void getInfo(Map<String, List<GearsLocator.GearsInfo>> map) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "post_id");
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("info_key"));
                List<GearsLocator.GearsInfo.MyScanResult> wifi = gson.fromJson(
                        cursor.getString(cursor.getColumnIndex("wifi")),
                        new TypeToken<List<GearsLocator.GearsInfo.MyScanResult>>() {
                        }.getType());
                List<CellInfo> cell = gson.fromJson(cursor.getString(cursor.getColumnIndex("cell")),
                        new TypeToken<List<CellInfo>>() {
                        }.getType());
                GearsLocator.GearsInfo info = new GearsLocator.GearsInfo(
                        cursor.getInt(cursor.getColumnIndex("post_id")), wifi, cell,
                        GearsLocator.GearsInfo.MyScanResult.class);
                Location location = new Location(GearsLocator.GEARS_PROVIDER);
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                location.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                location.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                Bundle bundle = new Bundle();
                bundle.putString("locationID", cursor.getString(cursor.getColumnIndex("location_id")));
                bundle.putString("locationType", "mars");
                location.setExtras(bundle);
                info.setLocation(location);
                List<GearsLocator.GearsInfo> list = map.get(key);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<GearsLocator.GearsInfo>());
                    map.put(key, list);
                }
                list.add(info);
            }
        } finally {
            cursor.close();
        }
    }

    public void closeDB() {
        close();
    }
}

package com.sankuai.xmpp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which this host
 * lacks: one local calendar, and the events, reminders and attendees that apps write, kept in an
 * in-memory database with the provider's column names.
 */
public class DeviceCalendar extends ContentProvider {
    static final String AUTHORITY = "com.android.calendar";
    private SQLiteDatabase db;

    /** Puts the stand-in up as the device's calendar provider, as the start's setup does. */
    public static void install(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        DeviceCalendar provider = new DeviceCalendar();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id TEXT, title TEXT,"
                + " eventLocation TEXT, eventTimezone TEXT, dtstart INTEGER, dtend INTEGER, description TEXT,"
                + " hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT)");
        db.execSQL("INSERT INTO calendars (name) VALUES ('Phone')");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

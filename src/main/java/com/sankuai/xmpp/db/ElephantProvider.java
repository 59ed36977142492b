package com.sankuai.xmpp.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The platform calls onCreate once on this subclass, then routes resolver calls for this authority
 * to the query, insert, update, delete, bulkInsert and applyBatch overrides below.
 */
public class ElephantProvider extends ContentProvider {

    /**
     * Set from the package name in onCreate and read by registerUris and by the shared base URI,
     * so it must hold its value before either of them uses it.
     */
    public static String authority;
    /**
     * Source of the database for every call, reached only through getDatabase.
     */
    private DatabaseManager dbHelper;
    /**
     * Static, so the patterns added in registerUris are held at class level; a URI that fits no
     * pattern matches as NO_MATCH (-1), which no switch in this class has a case for.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private static final HashMap<String, String> projectionMap = new HashMap<String, String>();

    /**
     * Cached in onCreate and used for every change notification and for each cursor's notification
     * URI.
     */
    private ContentResolver contentResolver;

    /**
     * Maps each table path to the code the switches below test; a * segment matches any one
     * segment, which the methods later read back with getLastPathSegment. Codes 9002 and 70000 are
     * served only by query (and 9002 also by getType); insert, update and delete throw for them,
     * and bulkInsert skips them.
     */
    private final void registerUris() {
        uriMatcher.addURI(authority, "search_index", 9000);
        uriMatcher.addURI(authority, "search_index/bare_jid/*", 9001);
        // The segment after key/ is the search keyword that query escapes and matches with LIKE.
        uriMatcher.addURI(authority, "search_index/key/*", 9002);
        uriMatcher.addURI(authority, "subscription", 10000);
        uriMatcher.addURI(authority, "plugin", 12000);
        uriMatcher.addURI(authority, "org_node", 8000);
        // The segment after org_node/ is an org id that query, update and delete turn into a
        // current_org_id condition.
        uriMatcher.addURI(authority, "org_node/*",
                8001);
        uriMatcher.addURI(authority, "group_space",
                13000);
        uriMatcher.addURI(authority, "room_member_authority",
                15000);
        uriMatcher.addURI(authority, "micro_application",
                16000);
        uriMatcher.addURI(authority, "business_roster",
                17000);
        uriMatcher
                .addURI(authority, "m_user_vcard", 29000);
        uriMatcher.addURI(authority, "message_collection",
                19000);
        uriMatcher.addURI(authority, "calendar_schedule",
                20000);
        uriMatcher.addURI(authority, "calendar_settings",
                20001);
        uriMatcher.addURI(authority, "chat_settings",
                30001);
        uriMatcher.addURI(authority, "lost_msg_action_record_new",
                40000);
        uriMatcher.addURI(authority, "work_report",
                50000);
        uriMatcher.addURI(authority, "micro_config",
                60000);
        uriMatcher.addURI(authority, "micro_app_items",
                70000);
        uriMatcher.addURI(authority, "micro_market",
                70001);
        uriMatcher.addURI(authority, "at_msg", 80000);
    }

    @Override
    public boolean onCreate() {
        // Must come before registerUris, because every addURI call passes this value as the
        // authority.
        authority = getContext().getPackageName();
        dbHelper = DatabaseManager.getInstance(getContext());
        contentResolver = getContext().getContentResolver();

        registerUris();
        // Returning true reports the provider as loaded.
        return true;
    }

    /**
     * Each data method calls this first; a null result makes it return early with null or 0
     * instead of throwing.
     */
    private SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDb();
    }

    /**
     * Returns a cursor over the table chosen by the URI code, or null when there is no database or
     * the code has no case.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        // A fresh builder per call, so an appendWhere clause added for one URI never carries over
        // into another query.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        // Only used by the wildcard codes 8001, 9001 and 9002, where it is the text matched by *.
        String lastSegment = uri.getLastPathSegment();
        // An unmatched code has no case and no default, so cursor stays null and null is returned.
        switch (uriMatcher.match(uri)) {
            // Plain table codes all follow this shape: set the table name and pass the caller's
            // projection, selection, arguments and order straight through, with no grouping or
            // having.
            case 10000:
                queryBuilder.setTables("subscription");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 8000:
                queryBuilder.setTables("org_node");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 8001:
                queryBuilder.setTables("org_node");
                // appendWhereEscapeString quotes the segment as a SQL literal, and the builder
                // ANDs this clause with any caller selection; for example, .../org_node/42 gives
                // current_org_id='42'.
                queryBuilder.appendWhere("current_org_id=");
                queryBuilder.appendWhereEscapeString(lastSegment);
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 13000:
                queryBuilder.setTables("group_space");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 12000:
                queryBuilder.setTables("plugin");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 9000:
                queryBuilder.setTables("search_index");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 9001:
                queryBuilder.setTables("search_index");
                // Same shape as 8001: .../search_index/bare_jid/x gives bare_jid='x', ANDed with
                // the caller's selection.
                queryBuilder.appendWhere("bare_jid=");
                queryBuilder.appendWhereEscapeString(lastSegment);
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 9002:
                // escape LIKE wildcards so the keyword is matched literally
                String keywordTemp = lastSegment;
                // Backslash is escaped first so the backslashes added for % and _ below are not
                // doubled; for example, the keyword 5%_x becomes 5\%\_x.
                if (keywordTemp.contains("\\")) {
                    keywordTemp = keywordTemp.replace("\\", "\\\\");
                }
                if (keywordTemp.contains("%")) {
                    keywordTemp = keywordTemp.replace("%", "\\%");
                }
                if (keywordTemp.contains("_")) {
                    keywordTemp = keywordTemp.replace("_", "\\_");
                }
                queryBuilder.setTables("search_index");
                // Declares backslash as the LIKE escape character, matching the escaping above,
                // and tests the keyword against all three name columns.
                queryBuilder.appendWhere("name"
                        + " LIKE ? ESCAPE '\\' OR " + "name_pinyin"
                        + " LIKE ? ESCAPE '\\' OR " + "name_jianpin"
                        + " LIKE ? ESCAPE '\\'");
                // Wraps the keyword in % for a substring match; 5%_x gives %5\%\_x%, which is
                // bound to each of the three placeholders.
                String likeString = "%" + keywordTemp + "%";
                // These three bound values take the place of the caller's selectionArgs.
                cursor = queryBuilder.query(db, projection, selection,
                        new String[]{likeString, likeString, likeString}, null, null, sortOrder);
                break;
            case 15000:
                queryBuilder.setTables("room_member_authority");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 16000:
                queryBuilder.setTables("micro_application");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 17000:
                queryBuilder.setTables("business_roster");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 29000:
                queryBuilder.setTables("m_user_vcard");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 19000:
                queryBuilder.setTables("message_collection");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 20000:
                queryBuilder.setTables("calendar_schedule");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 20001:
                queryBuilder.setTables("calendar_settings");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 30001:
                queryBuilder.setTables("chat_settings");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 40000:
                queryBuilder.setTables("lost_msg_action_record_new");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 50000:
                queryBuilder.setTables("work_report");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 60000:
                queryBuilder.setTables("micro_config");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 70000:
                queryBuilder.setTables("micro_app_items");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 70001:
                queryBuilder.setTables("micro_market");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 80000:
                queryBuilder.setTables("at_msg");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
        }
        // Registering the request URI makes a later notifyChange on that URI reach this cursor's
        // observers.
        if (cursor != null) {
            cursor.setNotificationUri(contentResolver, uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        // An exception in the loop skips setTransactionSuccessful, so endTransaction in the
        // finally block rolls back every row; db.insert reports a failed row as -1 rather than
        // throwing, so such a row does not abort the batch.
        db.beginTransaction();
        try {
            // Codes without a case here (9001, 9002, 8001, 70000 or no match) reach default and
            // insert nothing.
            switch (uriMatcher.match(uri)) {
                case 10000:
                    // Each ContentValues is one row; an empty array inserts nothing, still
                    // notifies and returns 0.
                    for (ContentValues cv : values) {
                        db.insert("subscription", null, cv);
                    }
                    // The notification goes out once after the loop, not per row, and before the
                    // transaction commits at endTransaction.
                    contentResolver.notifyChange(
                            SubscriptionContract.CONTENT_URI, null);
                    break;
                case 8000:
                    for (ContentValues cv : values) {
                        db.insert("org_node", null, cv);
                    }
                    contentResolver.notifyChange(OrgNodeContract.CONTENT_URI,
                            null);
                    break;
                case 12000:
                    for (ContentValues cv : values) {
                        db.insert("plugin", null, cv);
                    }
                    contentResolver.notifyChange(PluginContract.PLUGIN_URI,
                            null);
                    break;
                case 13000:
                    for (ContentValues cv : values) {
                        db.insert("group_space", null, cv);
                    }
                    contentResolver.notifyChange(
                            GroupSpaceColumns.CONTENT_URI, null);
                    break;
                case 9000:
                    for (ContentValues value : values) {
                        db.insert("search_index", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            SearchIndexContract.CONTENT_URI, null);
                    break;
                case 15000:
                    // db.insert returns the new row ID or -1, and each pass overwrites count, so
                    // the check below sees only the last row: for example, two good rows followed
                    // by a failed one send no notification.
                    long count = 0;
                    for (ContentValues value : values) {
                        count = db.insert(
                                "room_member_authority", null,
                                value);
                    }
                    if (count > 0) {
                        contentResolver.notifyChange(
                                RoomMemberAuthorityContract.CONTENT_URI, null);
                    }
                    break;
                case 16000:
                    for (ContentValues value : values) {
                        db.insert(
                                "micro_application", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            MicroApplicationColumns.CONTENT_URI, null);
                    break;
                case 17000:
                    for (ContentValues value : values) {
                        db.insert("business_roster", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            BusinessRosterColumns.CONTENT_URI, null);
                    break;
                case 29000:
                    for (ContentValues value : values) {
                        db.insert("m_user_vcard", null, value);
                    }
                    contentResolver.notifyChange(
                            UserVcardColumns.CONTENT_URI, null);
                    break;
                case 19000:
                    for (ContentValues value : values) {
                        db.insert("message_collection", null, value);
                    }
                    contentResolver.notifyChange(
                            MessageCollectionColumns.CONTENT_URI, null);
                    break;
                case 20000:
                    for (ContentValues value : values) {
                        db.insert("calendar_schedule", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            CalendarScheduleColumns.CONTENT_URI, null);
                    break;
                case 20001:
                    for (ContentValues value : values) {
                        db.insert("calendar_settings", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            CalendarSettingsColumns.CONTENT_URI, null);
                    break;
                case 30001:
                    for (ContentValues value : values) {
                        db.insert("chat_settings", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            ChatSettingsColumns.CONTENT_URI, null);
                    break;
                case 40000:
                    for (ContentValues value : values) {
                        db.insert("lost_msg_action_record_new", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            LostMsgActionRecordColumns.CONTENT_URI, null);
                    break;
                case 50000:
                    for (ContentValues value : values) {
                        db.insert("work_report", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            WorkReportContract.CONTENT_URI, null);
                    break;
                case 60000:
                    for (ContentValues value : values) {
                        db.insert("micro_config", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            MicroConfigContract.CONTENT_URI, null);
                    break;
                case 70001:
                    for (ContentValues value : values) {
                        db.insert("micro_market", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            MicroMarketContract.CONTENT_URI, null);
                    break;
                case 80000:
                    for (ContentValues value : values) {
                        db.insert("at_msg", null,
                                value);
                    }
                    contentResolver.notifyChange(
                            AtMsgColumns.CONTENT_URI, null);
                    break;
                default:
                    break;
            }
            db.setTransactionSuccessful();
            // Returning inside try still runs endTransaction in finally, after
            // setTransactionSuccessful, so the rows commit first.
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 9000:
                type = "vnd.android.cursor.dir/vnd.com.sankuai.xmpp.search_index";
                break;
            case 9001:
            case 9002:
                type = "vnd.android.cursor.item/vnd.com.sankuai.xmpp.search_index";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri = null;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return returnUri;
        }
        long insertId = 0;
        // Unlike query, an unknown or non-insertable code throws IllegalArgumentException; the
        // wildcard codes 8001, 9001 and 9002, and 70000, are in that group.
        switch (uriMatcher.match(uri)) {
            case 9000:
                insertId = db
                        .insert("search_index", null, values);
                // Each case notifies the table's fixed CONTENT_URI, whatever insertId came back.
                contentResolver.notifyChange(SearchIndexContract.CONTENT_URI,
                        null);
                // For example, an insert on .../search_index that yields row 7 returns
                // .../search_index/7; db.insert gives -1 on failure, so a failed row yields a URI
                // ending in /-1.
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 10000:
                insertId = db
                        .insert("subscription", null, values);
                contentResolver.notifyChange(SubscriptionContract.CONTENT_URI,
                        null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 12000:
                insertId = db.insert("plugin", null, values);
                contentResolver.notifyChange(PluginContract.PLUGIN_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 8000:
                insertId = db
                        .insert("org_node", null, values);
                contentResolver
                        .notifyChange(OrgNodeContract.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 13000:
                insertId = db.insert("group_space", null,
                        values);
                contentResolver
                        .notifyChange(GroupSpaceColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 15000:
                insertId = db.insert("room_member_authority", null,
                        values);
                contentResolver
                        .notifyChange(RoomMemberAuthorityContract.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 16000:
                insertId = db.insert("micro_application",
                        null, values);
                contentResolver.notifyChange(
                        MicroApplicationColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 17000:
                insertId = db.insert("business_roster",
                        null, values);
                contentResolver.notifyChange(
                        BusinessRosterColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 29000:
                insertId = db.insert("m_user_vcard", null, values);
                contentResolver.notifyChange(UserVcardColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 19000:
                insertId = db.insert("message_collection", null, values);
                contentResolver.notifyChange(MessageCollectionColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 20000:
                insertId = db.insert("calendar_schedule", null, values);
                contentResolver.notifyChange(CalendarScheduleColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 20001:
                insertId = db.insert("calendar_settings", null, values);
                contentResolver.notifyChange(CalendarSettingsColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 30001:
                insertId = db.insert("chat_settings", null, values);
                contentResolver.notifyChange(ChatSettingsColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 40000:
                insertId = db.insert("lost_msg_action_record_new", null, values);
                contentResolver.notifyChange(LostMsgActionRecordColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 50000:
                insertId = db.insert("work_report", null, values);
                contentResolver.notifyChange(WorkReportContract.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 60000:
                insertId = db.insert("micro_config", null, values);
                contentResolver.notifyChange(MicroConfigContract.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 70001:
                insertId = db.insert("micro_market", null, values);
                contentResolver.notifyChange(MicroMarketContract.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case 80000:
                insertId = db.insert("at_msg", null, values);
                contentResolver.notifyChange(AtMsgColumns.CONTENT_URI, null);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        int uriType = uriMatcher.match(uri);
        // Only used by 9001 and 8001, where it replaces the caller's selection and is bound as a ?
        // argument, so .../org_node/42 deletes rows whose current_org_id is 42.
        String id = uri.getLastPathSegment();
        // Codes without a case, including 9002 and 70000, throw IllegalArgumentException.
        switch (uriType) {
            case 9000:
                count = db.delete("search_index", selection, selectionArgs);
                break;
            case 9001:
                count = db.delete("search_index",
                        "bare_jid=?",
                        new String[]{id});
                break;
            case 10000:
                count = db.delete("subscription",
                        selection, selectionArgs);
                break;
            case 8000:
                count = db.delete("org_node", selection,
                        selectionArgs);
                break;
            case 8001:
                count = db.delete("org_node",
                        "current_org_id=?", new String[]{id});
                break;
            case 12000:
                count = db.delete("plugin", selection,
                        selectionArgs);
                break;
            case 13000:
                count = db.delete("group_space", selection,
                        selectionArgs);
                break;
            case 15000:
                count = db.delete("room_member_authority", selection,
                        selectionArgs);
                break;
            case 16000:
                count = db.delete("micro_application",
                        selection, selectionArgs);
                break;
            case 17000:
                count = db.delete("business_roster",
                        selection, selectionArgs);
                break;
            case 29000:
                count = db.delete("m_user_vcard", selection, selectionArgs);
                break;
            case 19000:
                count = db.delete("message_collection", selection, selectionArgs);
                break;
            case 20000:
                count = db.delete("calendar_schedule", selection, selectionArgs);
                break;
            case 20001:
                count = db.delete("calendar_settings", selection, selectionArgs);
                break;
            case 30001:
                count = db.delete("chat_settings", selection, selectionArgs);
                break;
            case 40000:
                count = db.delete("lost_msg_action_record_new", selection, selectionArgs);
                break;
            case 50000:
                count = db.delete("work_report", selection, selectionArgs);
                break;
            case 60000:
                count = db.delete("micro_config", selection, selectionArgs);
                break;
            case 70001:
                count = db.delete("micro_market", selection, selectionArgs);
                break;
            case 80000:
                count = db.delete("at_msg", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the incoming uri rather than the table constant, and only when at least one row
        // went; a delete on .../org_node/42 therefore announces that exact URI.
        if (count > 0) {
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    /**
     * For 9001 and 8001, the caller's selection and selectionArgs are ignored and
     * the WHERE clause is built from the last path segment. The others pass the selection through
     * unchanged.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Returns the number of rows changed, or 0 with no database.
        int count = 0;
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return count;
        }

        int uriType = uriMatcher.match(uri);
        String id = uri.getLastPathSegment();
        // Codes 9002 and 70000 and unmatched URIs have no case and reach the default throw.
        switch (uriType) {
            case 9000:
                count = db.update("search_index", values,
                        selection, selectionArgs);
                break;
            case 9001:
                // The segment is bound as a ? argument, so .../search_index/bare_jid/x updates
                // rows whose bare_jid is x.
                count = db.update("search_index", values,
                        "bare_jid=?", new String[]{id});
                break;
            case 10000:
                count = db.update("subscription", values,
                        selection, selectionArgs);
                break;
            case 8000:
                count = db.update("org_node", values,
                        selection, selectionArgs);
                break;
            case 8001:
                count = db.update("org_node", values,
                        "current_org_id=?", new String[]{id});
                break;
            case 12000:
                count = db.update("plugin", values, selection,
                        selectionArgs);
                break;
            case 13000:
                count = db.update("group_space", values,
                        selection, selectionArgs);
                break;
            case 15000:
                count = db.update("room_member_authority", values,
                        selection, selectionArgs);
                break;
            case 16000:
                count = db.update("micro_application",
                        values, selection, selectionArgs);
                break;
            case 17000:
                count = db.update("business_roster", values,
                        selection, selectionArgs);
                break;
            case 29000:
                count = db.update("m_user_vcard", values, selection, selectionArgs);
                break;
            case 19000:
                count = db.update("message_collection", values, selection, selectionArgs);
                break;
            case 20000:
                count = db.update("calendar_schedule", values, selection, selectionArgs);
                break;
            case 20001:
                count = db.update("calendar_settings", values, selection, selectionArgs);
                break;
            case 30001:
                count = db.update("chat_settings", values, selection, selectionArgs);
                break;
            case 40000:
                count = db.update("lost_msg_action_record_new", values, selection, selectionArgs);
                break;
            case 50000:
                count = db.update("work_report", values, selection, selectionArgs);
                break;
            case 60000:
                count = db.update("micro_config", values, selection, selectionArgs);
                break;
            case 70001:
                count = db.update("micro_market", values, selection, selectionArgs);
                break;
            case 80000:
                count = db.update("at_msg", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // micro application updates are not announced here
        if (count > 0 && uriType != 16000) {
            // Notifies the incoming uri itself, as delete does, so an update on .../org_node/42
            // announces that exact URI.
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        // super.applyBatch applies each operation in order through this provider's insert, update
        // or delete, so work done through this database commits together; an exception from any
        // operation skips setTransactionSuccessful, endTransaction rolls it back, and the
        // exception still reaches the caller.
        db.beginTransaction();
        ContentProviderResult[] results = null;
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Holds one result per operation, in the order the operations were given, as built by the
        // base class.
        return results;
    }
}

/*
 * Holds the table names, column names and CREATE TABLE statements of the meeting database, and
 * DBHelper.onCreate runs the five statements. Column constants such as VLID, NAME and JSON_EXTEND
 * are shared across tables, so every table is keyed by the vlid column and three of them also
 * carry a text json_ext column.
 */
package com.sankuai.xm.meetingsdk.db;

/**
 * 存储SQL command
 */
public class DBSQLs {
    private static final String ID = "_id";
     // 1. 创建房间信息表
    public static final String TABLE_ROOM_INFO              = "room_info";
    /**
     * Room id column; it is the NOT NULL primary key of every table here, so each table holds at
     * most one row per vlid, and inserting a repeated vlid conflicts.
     */
    public static final String VLID                         = "vlid";
    public static final String OWNER                        = "owner";
    public static final String TYPE                         = "type";
    public static final String NAME                         = "name";
    public static final String LOGO_URL                     = "logo_url";
    /**
     * The constant name and the column string differ; SQL and queries see only the string
     * limit_mode.
     */
    public static final String LIMITE_MODE                  = "limit_mode";
    public static final String TAG                          = "tag";
    public static final String BULLETIN                     = "bulletin";
    public static final String CTS                          = "cts";
    public static final String STYLE                        = "style";
    public static final String LOGO_UTS                     = "logo_uts";
    public static final String THUMBNAIL                    = "thumbnail";
    public static final String JSON_EXTEND                  = "json_ext";
    /**
     * Last column of room_info; a new column must be inserted before it, because the statement
     * closes with ");" right after this one.
     */
    public static final String LAST_QUERY_STAMP             = "last_query_stamp";
    public static final String INDEX_ROOM_VLID              = "index_room_vlid";
    /**
     * Built once by string concatenation at class load; the order here is the table's column
     * order, 14 columns in all, from vlid to last_query_stamp.
     */
    public static final String CREATE_TABLE_ROOM_INFO       =
            "CREATE TABLE " + TABLE_ROOM_INFO +
                    "(" +
                    VLID + " " + VLID + " integer PRIMARY KEY NOT NULL, " +
                    OWNER + " integer, " +
                    TYPE + " integer, " +
                    NAME + " text, " +
                    LOGO_URL + " text, " +
                    LIMITE_MODE + " integer, " +
                    TAG + " text, " +
                    BULLETIN + " text, " +
                    CTS + " integer, " +
                    STYLE + " integer, " +
                    LOGO_UTS + " integer, " +
                    THUMBNAIL + " text, " +
                    JSON_EXTEND + " text, " +
                    LAST_QUERY_STAMP + " integer );";

    // 2.创建我的房间表,房间创建者是我
    public static final String TABLE_ROOM_MINE                   = "room_mine";
    /**
     * room_mine keeps only vlid, name and json_ext; the fuller field set is in room_info, which
     * uses the same vlid key.
     */
    public static final String CREATE_TABLE_ROOM_MINE            =
                    "CREATE TABLE " + TABLE_ROOM_MINE +
                                "(" +
                                VLID + " " + VLID + " integer PRIMARY KEY NOT NULL, " +
                                NAME + " text, " +
                                JSON_EXTEND + " text );";



    // 3.创建我收藏的房间表
    public static final String TABLE_ROOM_COLLECTION             = "room_collection";
    /**
     * Declared in the collection block but used by CREATE_TABLE_ROOM_RECOMMENDATION below.
     */
    public static final String TABLE_ROOM_RECOMMENDATION         = "room_recommendation";
    /**
     * Text column that only room_collection has.
     */
    public static final String REMARK                            = "remark";
    /**
     * DBHelper.onCreate refers to this exact constant name, so renaming it means changing both
     * places.
     */
    public static final String CREATE_TTABLE_ROOM_COLLECTION     =
            "CREATE TABLE " + TABLE_ROOM_COLLECTION +
                    "(" +
                     VLID + " " + VLID + " integer PRIMARY KEY NOT NULL, " +
                     REMARK + " text, " +
                     JSON_EXTEND + " text );";
    // 4.创建房间推荐表
    public static final String CREATE_TABLE_ROOM_RECOMMENDATION =
            "CREATE TABLE " + TABLE_ROOM_RECOMMENDATION +
                                         "(" +
                                          VLID + " " + VLID + " integer PRIMARY KEY NOT NULL, " +
                                          JSON_EXTEND + " text );";
    // 5. 最近访问历史表
    public static final String TABLE_HISTORY = "history";
    /**
     * Integer column of the history table; since vlid is its primary key, history holds at most
     * one row per room.
     */
    public static final String LAST_ASSESS_STAMP = "last_assess_stamp";
    public static final String CREATE_TABLE_HISTORY =
            "CREATE TABLE " + TABLE_HISTORY +
                    "(" +
                    VLID + " " + VLID + " integer PRIMARY KEY NOT NULL, " +
                    LAST_ASSESS_STAMP+ " integer );";
}

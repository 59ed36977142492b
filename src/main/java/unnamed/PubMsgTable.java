/*
 * Stores, reads, updates and deletes chat message rows in the SQLite table pub_msg_info, using the
 * database handle that holder exposes. Every method that touches the database first checks that
 * holder.database is non-null and open. If it is not, the method returns an empty list, null, 0, 2
 * or nothing. Reads copy the same thirty columns of each row into a PubMsgInfo, and addMsg and
 * addMsgs write those columns back. Several methods move msgStatus between fixed values: 3 to 4
 * per sender, 7 to 9 per chat or peer, and 7 or 9 to 11 per message. Most public methods are
 * synchronized on this instance, so those calls run one at a time; searchMsgs, getLatestMsg and
 * release are not.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PubMsgTable {

    /**
     * Source of the shared database handle, read again on every call. Its database field may be
     * null or closed at any time, which is why each method checks it before use.
     */
    final PubDBService holder;

    public PubMsgTable(PubDBService holder) {
        this.holder = holder;
    }

    /**
     * Returns up to limit messages of chat chatId, picked by timestamp. A positive sstampTo alone
     * gives rows older than sstampTo, newest first. A positive sstampFrom alone gives rows newer
     * than sstampFrom, oldest first. Both positive gives rows strictly between them, newest first.
     * A positive peerUid further restricts rows to that peer. Callers must allow for the ascending
     * order in the second mode.
     */
    synchronized public List<PubMsgInfo> getPubMessages(long chatId, long peerUid, long sstampFrom,
            long sstampTo, int limit) {
        List<PubMsgInfo> pubMsgInfos = new ArrayList<>();
        // With neither bound positive there is no range to query, so the caller gets an empty,
        // non-null list rather than null.
        if (holder.database == null || !holder.database.isOpen() || (sstampFrom <= 0 && sstampTo
                <= 0)) {
            return pubMsgInfos;
        }
        Cursor cursor = null;
        // 下拉语句
        if (sstampFrom <= 0) {
            // A peerUid of zero or below drops the peer filter. For example, chatId 5, sstampTo
            // 1000 and limit 20 yields the 20 newest rows of chat 5 with sstamp below 1000,
            // whatever their peer.
            if (peerUid <= 0) {
                cursor = holder.database.query("pub_msg_info",
                        null,
                        "pubUid=? AND sstamp<?",
                        new String[]{String.valueOf(chatId), String.valueOf(sstampTo)},
                        null, null, "sstamp DESC", String.valueOf(limit));
            } else {
                cursor = holder.database.query("pub_msg_info",
                        null,
                        "pubUid=? AND peerUid=? AND sstamp<?",
                        new String[]{String.valueOf(chatId), String.valueOf(peerUid),
                                String.valueOf(sstampTo)},
                        null, null, "sstamp DESC", String.valueOf(limit));
            }
        } else { // 上拉语句
            // Ascending order with LIMIT keeps the rows nearest to sstampFrom. For example,
            // sstampFrom 500 and limit 20 gives the first 20 rows after 500, not the newest 20.
            if (sstampTo <= 0) {
                if (peerUid <= 0) {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? AND sstamp>?",
                            new String[]{String.valueOf(chatId), String.valueOf(sstampFrom)},
                            null, null, "sstamp ASC", String.valueOf(limit));
                } else {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? AND peerUid=? AND sstamp>?",
                            new String[]{String.valueOf(chatId), String.valueOf(peerUid),
                                    String.valueOf(sstampFrom)},
                            null, null, "sstamp ASC", String.valueOf(limit));
                }
            } else { // 指定两个时间之间的语句
                // Both bounds are exclusive, and ordering is descending. When more than limit rows
                // fall in the range, the ones closest to sstampTo are kept and the older ones are
                // cut.
                if (peerUid <= 0) {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? AND sstamp>? AND sstamp<?",
                            new String[]{String.valueOf(chatId), String.valueOf(sstampFrom),
                                    String.valueOf(sstampTo)},
                            null, null, "sstamp DESC", String.valueOf(limit));
                } else {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? AND peerUid=? AND sstamp>? AND sstamp<?",
                            new String[]{String.valueOf(chatId), String.valueOf(peerUid),
                                    String.valueOf(sstampFrom), String.valueOf(sstampTo)},
                            null, null, "sstamp DESC", String.valueOf(limit));
                }
            }
        }
        // Only this branch returns null; an empty result returns the empty list instead, so
        // callers must handle both.
        if (cursor == null) {
            PubLog.debug(
                    "DBService getPubMessage, cursor == null for table pub_msg_info");
            pubMsgInfos = null;
        } else {
            int size = cursor.getCount();
            PubLog.info("DBService getPubMessage, size=" + size);
            // An empty result still reaches the final return, which hands back the empty list
            // built at the top.
            if (size == 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                // Column positions are looked up once before the loop and reused for each row,
                // since every row of the cursor has the same layout.
                int msgUuidIndex = cursor.getColumnIndex("msgUuid");
                int msgIdIndex = cursor.getColumnIndex("msgid");
                int msgTypeIndex = cursor.getColumnIndex("type");
                int categoryIndex = cursor.getColumnIndex("category");
                int pubUidIndex = cursor.getColumnIndex("pubUid");
                int peerUidIndex = cursor.getColumnIndex("peerUid");
                int senderIndex = cursor.getColumnIndex("sender");
                int sstampIndex = cursor.getColumnIndex("sstamp");
                int dirIndex = cursor.getColumnIndex("dir");
                int msgStatusIndex = cursor.getColumnIndex("msgStatus");
                int fileStatusIndex = cursor.getColumnIndex("fileStatus");
                int fromNameIndex = cursor.getColumnIndex("fromName");
                int contentIndex = cursor.getColumnIndex("content");
                int contentReserve1Index = cursor.getColumnIndex(
                        "content_reserve1");
                int contentReserve2Index = cursor.getColumnIndex(
                        "content_reserve2");
                int contentReserve3Index = cursor.getColumnIndex(
                        "content_reserve3");
                int reserveString1Index = cursor.getColumnIndex(
                        "reserve_string1");
                int reserveString2Index = cursor.getColumnIndex(
                        "reserve_string2");
                int reserveString3Index = cursor.getColumnIndex(
                        "reserve_string3");
                int reserve64_1Index = cursor.getColumnIndex("reserve64_1");
                int reserve64_2Index = cursor.getColumnIndex("reserve64_2");
                int reserve64_3Index = cursor.getColumnIndex("reserve64_3");
                int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
                int reserve64_5Index = cursor.getColumnIndex("reserve64_5");
                int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
                int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
                int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
                int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
                int reserve32_5Index = cursor.getColumnIndex("reserve32_5");
                int extensionIndex = cursor.getColumnIndex("extension");
                // moveToFirst already placed the cursor on row one, so do-while reads that row
                // before moveToNext advances; the loop ends when moveToNext reports no further
                // row.
                do {
                    PubMsgInfo pubMsgInfo = new PubMsgInfo();
                    pubMsgInfo.msgUuid = cursor.getString(msgUuidIndex);
                    pubMsgInfo.msgId = cursor.getLong(msgIdIndex);
                    pubMsgInfo.msgType = cursor.getInt(msgTypeIndex);
                    pubMsgInfo.category = cursor.getInt(categoryIndex);
                    pubMsgInfo.pubUid = cursor.getLong(pubUidIndex);
                    pubMsgInfo.peerUid = cursor.getLong(peerUidIndex);
                    pubMsgInfo.sender = cursor.getLong(senderIndex);
                    pubMsgInfo.sstamp = cursor.getLong(sstampIndex);
                    pubMsgInfo.dir = cursor.getInt(dirIndex);
                    pubMsgInfo.msgStatus = cursor.getInt(msgStatusIndex);
                    pubMsgInfo.fileStatus = cursor.getInt(fileStatusIndex);
                    pubMsgInfo.fromName = cursor.getString(fromNameIndex);
                    pubMsgInfo.content = cursor.getString(contentIndex);
                    pubMsgInfo.contentReserve1 = cursor.getString(contentReserve1Index);
                    pubMsgInfo.contentReserve2 = cursor.getString(contentReserve2Index);
                    pubMsgInfo.contentReserve3 = cursor.getString(contentReserve3Index);
                    pubMsgInfo.reserveString1 = cursor.getString(reserveString1Index);
                    pubMsgInfo.reserveString2 = cursor.getString(reserveString2Index);
                    pubMsgInfo.reserveString3 = cursor.getString(reserveString3Index);
                    pubMsgInfo.reserve64_1 = cursor.getLong(reserve64_1Index);
                    pubMsgInfo.reserve64_2 = cursor.getLong(reserve64_2Index);
                    pubMsgInfo.reserve64_3 = cursor.getLong(reserve64_3Index);
                    pubMsgInfo.reserve64_4 = cursor.getLong(reserve64_4Index);
                    pubMsgInfo.reserve64_5 = cursor.getLong(reserve64_5Index);
                    pubMsgInfo.reserve32_1 = cursor.getInt(reserve32_1Index);
                    pubMsgInfo.reserve32_2 = cursor.getInt(reserve32_2Index);
                    pubMsgInfo.reserve32_3 = cursor.getInt(reserve32_3Index);
                    pubMsgInfo.reserve32_4 = cursor.getInt(reserve32_4Index);
                    pubMsgInfo.reserve32_5 = cursor.getInt(reserve32_5Index);
                    pubMsgInfo.extension = cursor.getString(extensionIndex);
                    pubMsgInfos.add(pubMsgInfo);
                } while (cursor.moveToNext());
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return pubMsgInfos;
    }

    /**
     * Sets msgStatus to 4 on every row whose sender equals mid and whose msgStatus is 3, across
     * all chats. Rows with any other status are left alone.
     */
    synchronized public void adjustMsgStatus(long mid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", 4);
            // Status and sender are passed as bind arguments, so the number of updated rows
            // depends only on matching data. Failures are logged and swallowed, and the caller
            // gets no signal either way.
            holder.database.update("pub_msg_info", values,
                    "sender=?"
                            + " AND msgStatus=?",
                    new String[]{
                            Long.toString(mid),
                            Integer.toString(3)});
            PubLog.info("DBService.MsgTable.adjustStatus");
        } catch (Exception e) {
            PubLog.debug("DBService.adjustStatus, ex=" + e.getMessage());
        }
    }

    /**
     * Pages through chat chatId newest first: up to limit rows older than oldestStamp, or the
     * newest rows when oldestStamp is 0. Unlike getPubMessages, it returns null rather than an
     * empty list when the database is closed, the cursor is null or no row matches.
     */
    synchronized public ArrayList<PubMsgInfo> getMsgs(long chatId, long uid, long oldestStamp,
            int limit) {
        if (holder.database == null || !holder.database.isOpen()) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Only an exact 0 means start from the newest message. Any other value, including a
            // negative one, becomes an exclusive upper bound on sstamp.
            if (oldestStamp == 0) {
                // Only uid exactly 0 drops the peer filter. Here a negative uid is bound into
                // peerUid=? as it stands, unlike getPubMessages, which treats zero and below
                // alike.
                if (uid == 0) {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=?",
                            new String[]{Long.toString(chatId)},
                            null, null, "sstamp DESC",
                            Integer.toString(limit));
                } else {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? and peerUid=?",
                            new String[]{Long.toString(chatId), Long.toString(uid)},
                            null, null, "sstamp DESC",
                            Integer.toString(limit));
                }
            } else {
                if (uid == 0) {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? and sstamp<?",
                            new String[]{Long.toString(chatId), Long.toString(oldestStamp)},
                            null, null, "sstamp DESC",
                            Integer.toString(limit));
                } else {
                    cursor = holder.database.query("pub_msg_info",
                            null,
                            "pubUid=? and peerUid=? and sstamp<?",
                            new String[]{Long.toString(chatId), Long.toString(uid),
                                    Long.toString(oldestStamp)},
                            null, null, "sstamp DESC",
                            Integer.toString(limit));
                }
            }

            if (cursor == null) {
                PubLog.debug(
                        "DBService.getMsgsFromDB, cursor == null for table pub_msg_info");
                return null;
            }
            // An empty result returns null; the cursor is closed here and again in the finally
            // block.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            ArrayList<PubMsgInfo> list = new ArrayList<>();
            cursor.moveToFirst();
            int i = 0;
            // Counts rows against limit as well as relying on the SQL LIMIT. With a negative limit
            // the SQL places no bound, but this loop body never runs, so an empty list comes back.
            while (i < limit) {
                PubMsgInfo msg = new PubMsgInfo();
                // Each column index is looked up again for every field on every row. The values
                // read match those in getPubMessages, where the lookups happen once.
                msg.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                msg.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
                msg.msgType = cursor.getInt(cursor.getColumnIndex("type"));
                msg.category = cursor.getInt(cursor.getColumnIndex("category"));
                msg.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                msg.peerUid = cursor.getLong(cursor.getColumnIndex("peerUid"));
                msg.sender = cursor.getLong(cursor.getColumnIndex("sender"));
                msg.sstamp = cursor.getLong(cursor.getColumnIndex("sstamp"));
                msg.dir = cursor.getInt(cursor.getColumnIndex("dir"));
                msg.msgStatus =
                        cursor.getInt(cursor.getColumnIndex("msgStatus"));
                msg.fileStatus =
                        cursor.getInt(cursor.getColumnIndex("fileStatus"));
                msg.fromName =
                        cursor.getString(cursor.getColumnIndex("fromName"));
                msg.content =
                        cursor.getString(cursor.getColumnIndex("content"));
                msg.contentReserve1 =
                        cursor.getString(cursor.getColumnIndex("content_reserve1"));
                msg.contentReserve2 =
                        cursor.getString(cursor.getColumnIndex("content_reserve2"));
                msg.contentReserve3 =
                        cursor.getString(cursor.getColumnIndex("content_reserve3"));
                msg.reserveString1 =
                        cursor.getString(cursor.getColumnIndex("reserve_string1"));
                msg.reserveString2 =
                        cursor.getString(cursor.getColumnIndex("reserve_string2"));
                msg.reserveString3 =
                        cursor.getString(cursor.getColumnIndex("reserve_string3"));
                msg.reserve64_1 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_1"));
                msg.reserve64_2 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_2"));
                msg.reserve64_3 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_3"));
                msg.reserve64_4 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_4"));
                msg.reserve64_5 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_5"));
                msg.reserve32_1 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_1"));
                msg.reserve32_2 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_2"));
                msg.reserve32_3 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_3"));
                msg.reserve32_4 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_4"));
                msg.reserve32_5 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_5"));
                msg.extension = cursor.getString(cursor.getColumnIndex("extension"));
                list.add(msg);
                i++;
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            PubLog.info("DBService.getMsgsFromDB, size=" + i);
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one message into pub_msg_info. Returns 1 when the insert call completes without
     * throwing, and 2 when the database is unavailable or the insert throws. Every column is taken
     * from msg, so unset PubMsgInfo fields are written as their defaults.
     */
    synchronized public int addMsg(PubMsgInfo msg) {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.addMsg, mDB is null or is not open");
            return 2;
        } else {
            ContentValues values = new ContentValues();
            values.put("msgUuid", msg.msgUuid);
            values.put("msgid", msg.msgId);
            values.put("type", msg.msgType);
            values.put("category", msg.category);
            values.put("pubUid", msg.pubUid);
            values.put("peerUid", msg.peerUid);
            values.put("sender", msg.sender);
            values.put("sstamp", msg.sstamp);
            values.put("dir", msg.dir);
            values.put("msgStatus", msg.msgStatus);
            values.put("fileStatus", msg.fileStatus);
            values.put("fromName", msg.fromName);
            values.put("content", msg.content);
            values.put("content_reserve1", msg.contentReserve1);
            values.put("content_reserve2", msg.contentReserve2);
            values.put("content_reserve3", msg.contentReserve3);
            values.put("reserve_string1", msg.reserveString1);
            values.put("reserve_string2", msg.reserveString2);
            values.put("reserve_string3", msg.reserveString3);
            values.put("reserve64_1", msg.reserve64_1);
            values.put("reserve64_2", msg.reserve64_2);
            values.put("reserve64_3", msg.reserve64_3);
            values.put("reserve64_4", msg.reserve64_4);
            values.put("reserve64_5", msg.reserve64_5);
            values.put("reserve32_1", msg.reserve32_1);
            values.put("reserve32_2", msg.reserve32_2);
            values.put("reserve32_3", msg.reserve32_3);
            values.put("reserve32_4", msg.reserve32_4);
            values.put("reserve32_5", msg.reserve32_5);
            values.put("extension", msg.extension);

            try {
                // CONFLICT_REPLACE makes a row that clashes with an existing one on a unique or
                // primary key constraint delete that row and take its place. Repeating the call
                // with the same key overwrites the earlier row instead of failing.
                holder.database.insertWithOnConflict("pub_msg_info", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                return 1;
            } catch (Exception e) {
                PubLog.debug("DBService.addMsg, e=" + e.getMessage());
                return 2;
            }
        }
    }

    /**
     * Writes a list of messages with the same result codes as addMsg: 1 on success, 2 on a closed
     * database, a null or empty list, or any failure. Larger lists are written in one transaction,
     * so they are saved completely or not at all.
     */
    synchronized public int addMsgs(ArrayList<PubMsgInfo> msgs) {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.addMsg, mDB is null or is not open");
            return 2;
        }
        if (msgs == null || msgs.isEmpty()) {
            return 2;
        }

        // After the emptiness check this branch sees exactly one message and delegates to addMsg,
        // which builds ContentValues instead of compiling a statement.
        if (msgs.size() <= 1) {
            int ret = 1;
            for (PubMsgInfo msg : msgs) {
                ret = addMsg(msg);
            }
            return ret;
        }

        // The thirty columns here must stay in the same order as the thirty placeholders and the
        // bind positions 1 to 30 below. A column added to the table needs a matching name,
        // placeholder and bind, or values shift into the wrong columns.
        String sql = "insert or replace into pub_msg_info("
                + "msgUuid, msgid, type, category, pubUid, peerUid, sender, sstamp, dir, msgStatus, "
                + "fileStatus, fromName, content, content_reserve1, content_reserve2, content_reserve3, "
                + "reserve_string1, reserve_string2,reserve_string3, reserve64_1, reserve64_2, reserve64_3, "
                + "reserve64_4, reserve64_5, reserve32_1, reserve32_2, reserve32_3, reserve32_4, reserve32_5, "
                + "extension)"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?)";

        // The statement is compiled once and reused for every message in the loop. The transaction
        // starts only after compilation succeeds, so the finally block never meets a transaction
        // this method did not open.
        SQLiteStatement stmt = holder.database.compileStatement(sql);
        holder.database.beginTransaction();

        try {
            // All thirty positions are rebound for each message before it is executed, so no value
            // from the previous row can carry over into the next insert.
            for (PubMsgInfo msg : msgs) {
                StatementBinder.bind(stmt, 1, msg.msgUuid);
                StatementBinder.bind(stmt, 2, msg.msgId);
                StatementBinder.bind(stmt, 3, msg.msgType);
                StatementBinder.bind(stmt, 4, msg.category);
                StatementBinder.bind(stmt, 5, msg.pubUid);
                StatementBinder.bind(stmt, 6, msg.peerUid);
                StatementBinder.bind(stmt, 7, msg.sender);
                StatementBinder.bind(stmt, 8, msg.sstamp);
                StatementBinder.bind(stmt, 9, msg.dir);
                StatementBinder.bind(stmt, 10, msg.msgStatus);
                StatementBinder.bind(stmt, 11, msg.fileStatus);

                StatementBinder.bind(stmt, 12, msg.fromName);
                StatementBinder.bind(stmt, 13, msg.content);
                StatementBinder.bind(stmt, 14, msg.contentReserve1);
                StatementBinder.bind(stmt, 15, msg.contentReserve2);
                StatementBinder.bind(stmt, 16, msg.contentReserve3);
                StatementBinder.bind(stmt, 17, msg.reserveString1);
                StatementBinder.bind(stmt, 18, msg.reserveString2);
                StatementBinder.bind(stmt, 19, msg.reserveString3);
                StatementBinder.bind(stmt, 20, msg.reserve64_1);
                StatementBinder.bind(stmt, 21, msg.reserve64_2);
                StatementBinder.bind(stmt, 22, msg.reserve64_3);
                StatementBinder.bind(stmt, 23, msg.reserve64_4);
                StatementBinder.bind(stmt, 24, msg.reserve64_5);
                StatementBinder.bind(stmt, 25, msg.reserve32_1);
                StatementBinder.bind(stmt, 26, msg.reserve32_2);
                StatementBinder.bind(stmt, 27, msg.reserve32_3);
                StatementBinder.bind(stmt, 28, msg.reserve32_4);
                StatementBinder.bind(stmt, 29, msg.reserve32_5);
                StatementBinder.bind(stmt, 30, msg.extension);

                // Inserts run inside the open transaction, so nothing becomes visible to other
                // connections until the transaction ends.
                StatementBinder.execute(stmt);
            }
            // Marking the transaction successful is what lets endTransaction in the finally block
            // commit. Without this call every insert above would be rolled back.
            holder.database.setTransactionSuccessful();
            return 1;
        } catch (Exception e) {
            PubLog.debug("DBService.addMsgs, e=" + e.getMessage());
            return 2;
        } finally {
            // endTransaction is reached on both the success and the failure path, and is called
            // only while a transaction is open on this thread.
            if (holder.database.inTransaction()) {
                holder.database.endTransaction();
            }
        }
    }

    /**
     * Updates the row whose msgUuid matches msg.msgUuid, writing only the columns selected by bits
     * in msg.flag. Fields whose bit is clear keep their stored values even if msg holds different
     * ones.
     */
    synchronized public void updateMsg(PubMsgInfo msg) {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.loadMsgs, mDB is null or is not open");
            return;
        }
        ContentValues values = new ContentValues();
        // Bit mapping: 1 msgid, 2 msgStatus, 4 fileStatus, 8 content, 0x10 to 0x40
        // content_reserve1 to 3, 0x200 reserve_string3, 0x400 sstamp. For example, flag 0x0A
        // updates msgStatus and content only. Bits that are not tested here, such as 0x80 and
        // 0x100, have no effect.
        if ((msg.flag & 1) != 0) {
            values.put("msgid", msg.msgId);
        }
        if ((msg.flag & 2) != 0) {
            values.put("msgStatus", msg.msgStatus);
        }
        if ((msg.flag & 4) != 0) {
            values.put("fileStatus", msg.fileStatus);
        }
        if ((msg.flag & 8) != 0) {
            values.put("content", msg.content);
        }
        if ((msg.flag & 0x10) != 0) {
            values.put("content_reserve1", msg.contentReserve1);
        }
        if ((msg.flag & 0x20) != 0) {
            values.put("content_reserve2", msg.contentReserve2);
        }
        if ((msg.flag & 0x40) != 0) {
            values.put("content_reserve3", msg.contentReserve3);
        }
        if ((msg.flag & 0x400) != 0) {
            values.put("sstamp", msg.sstamp);
        }
        if ((msg.flag & 0x200) != 0) {
            values.put("reserve_string3", msg.reserveString3);
        }
        // The extension column is not controlled by a flag bit. It is written whenever
        // msg.extension is non-null, and a null value never clears the stored one.
        if (msg.extension != null) {
            values.put("extension", msg.extension);
        }
        // With flag 0 and a null extension the values are empty, which SQLiteDatabase.update
        // rejects with an exception. That exception is caught and logged here, and the row stays
        // unchanged.
        try {
            holder.database.update("pub_msg_info", values,
                    "msgUuid = ?", new String[]{msg.msgUuid});
        } catch (Exception e) {
            PubLog.debug("DBService.addMsg, e=" + e.getMessage());
        }
    }

    /**
     * Loads the message with the given msgUuid, or null when the database is unavailable, the
     * cursor is null or no row matches. The method takes no lock itself; getMsg calls it while
     * holding this instance's monitor.
     */
    private PubMsgInfo getMsgFromDB(String uuid) {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.getMsgFromDB, mDB is null or is not open");
            return null;
        }
        // The query has no LIMIT and no order. Only the first row is read, so if several rows
        // shared a msgUuid, which one comes back is up to SQLite.
        Cursor cursor = holder.database.query("pub_msg_info",
                null,
                "msgUuid=?",
                new String[]{uuid},
                null, null, null);
        if (cursor == null) {
            PubLog.debug(
                    "DBService.getMsgFromDB, cursor == null for table msg_info");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        PubMsgInfo pubMsgInfo = null;
        cursor.moveToFirst();
        int msgUuidIndex = cursor.getColumnIndex("msgUuid");
        int msgIdIndex = cursor.getColumnIndex("msgid");
        int msgTypeIndex = cursor.getColumnIndex("type");
        int categoryIndex = cursor.getColumnIndex("category");
        int pubUidIndex = cursor.getColumnIndex("pubUid");
        int peerUidIndex = cursor.getColumnIndex("peerUid");
        int senderIndex = cursor.getColumnIndex("sender");
        int sstampIndex = cursor.getColumnIndex("sstamp");
        int dirIndex = cursor.getColumnIndex("dir");
        int msgStatusIndex = cursor.getColumnIndex("msgStatus");
        int fileStatusIndex = cursor.getColumnIndex("fileStatus");
        int fromNameIndex = cursor.getColumnIndex("fromName");
        int contentIndex = cursor.getColumnIndex("content");
        int contentReserve1Index = cursor.getColumnIndex(
                "content_reserve1");
        int contentReserve2Index = cursor.getColumnIndex(
                "content_reserve2");
        int contentReserve3Index = cursor.getColumnIndex(
                "content_reserve3");
        int reserveString1Index = cursor.getColumnIndex("reserve_string1");
        int reserveString2Index = cursor.getColumnIndex("reserve_string2");
        int reserveString3Index = cursor.getColumnIndex("reserve_string3");
        int reserve64_1Index = cursor.getColumnIndex("reserve64_1");
        int reserve64_2Index = cursor.getColumnIndex("reserve64_2");
        int reserve64_3Index = cursor.getColumnIndex("reserve64_3");
        int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
        int reserve64_5Index = cursor.getColumnIndex("reserve64_5");
        int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
        int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
        int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
        int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
        int reserve32_5Index = cursor.getColumnIndex("reserve32_5");
        int extensionIndex = cursor.getColumnIndex("extension");
        pubMsgInfo = new PubMsgInfo();
        pubMsgInfo.msgUuid = cursor.getString(msgUuidIndex);
        pubMsgInfo.msgId = cursor.getLong(msgIdIndex);
        pubMsgInfo.msgType = cursor.getInt(msgTypeIndex);
        pubMsgInfo.category = cursor.getInt(categoryIndex);
        pubMsgInfo.pubUid = cursor.getLong(pubUidIndex);
        pubMsgInfo.peerUid = cursor.getLong(peerUidIndex);
        pubMsgInfo.sender = cursor.getLong(senderIndex);
        pubMsgInfo.sstamp = cursor.getLong(sstampIndex);
        pubMsgInfo.dir = cursor.getInt(dirIndex);
        pubMsgInfo.msgStatus = cursor.getInt(msgStatusIndex);
        pubMsgInfo.fileStatus = cursor.getInt(fileStatusIndex);
        pubMsgInfo.fromName = cursor.getString(fromNameIndex);
        pubMsgInfo.content = cursor.getString(contentIndex);
        pubMsgInfo.contentReserve1 = cursor.getString(contentReserve1Index);
        pubMsgInfo.contentReserve2 = cursor.getString(contentReserve2Index);
        pubMsgInfo.contentReserve3 = cursor.getString(contentReserve3Index);
        pubMsgInfo.reserveString1 = cursor.getString(reserveString1Index);
        pubMsgInfo.reserveString2 = cursor.getString(reserveString2Index);
        pubMsgInfo.reserveString3 = cursor.getString(reserveString3Index);
        pubMsgInfo.reserve64_1 = cursor.getLong(reserve64_1Index);
        pubMsgInfo.reserve64_2 = cursor.getLong(reserve64_2Index);
        pubMsgInfo.reserve64_3 = cursor.getLong(reserve64_3Index);
        pubMsgInfo.reserve64_4 = cursor.getLong(reserve64_4Index);
        pubMsgInfo.reserve64_5 = cursor.getLong(reserve64_5Index);
        pubMsgInfo.reserve32_1 = cursor.getInt(reserve32_1Index);
        pubMsgInfo.reserve32_2 = cursor.getInt(reserve32_2Index);
        pubMsgInfo.reserve32_3 = cursor.getInt(reserve32_3Index);
        pubMsgInfo.reserve32_4 = cursor.getInt(reserve32_4Index);
        pubMsgInfo.reserve32_5 = cursor.getInt(reserve32_5Index);
        pubMsgInfo.extension = cursor.getString(extensionIndex);
        if (cursor != null) {
            cursor.close();
        }
        return pubMsgInfo;
    }

    /**
     * Adds synchronization around getMsgFromDB, so a lookup cannot interleave with a write made
     * through the synchronized methods of this instance.
     */
    synchronized public PubMsgInfo getMsg(String uuid) {
        return getMsgFromDB(uuid);
    }

    /**
     * Deletes the messages of chat chatId. A peerUid of zero or below deletes the whole chat,
     * while a positive peerUid deletes only that peer's rows. Errors are logged and not reported
     * to the caller.
     */
    synchronized public void removeMsg(long chatId, long peerUid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }

        try {
            if (peerUid <= 0) {
                holder.database.delete("pub_msg_info", "pubUid=?",
                        new String[]{
                                Long.toString(chatId)});
            } else {
                holder.database.delete("pub_msg_info", "pubUid=? and peerUid=?",
                        new String[]{
                                Long.toString(chatId), Long.toString(peerUid)});
            }

        } catch (Exception e) {
            PubLog.info("DBService.removeMsg, ex=" + e.getMessage());
        }
    }

    /**
     * Deletes every row with the given msgUuid. A uuid that matches nothing is not an error and
     * leaves the table unchanged.
     */
    synchronized public void removeMsgByUuid(String uuid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }
        try {
            holder.database.delete("pub_msg_info", "msgUuid=?",
                    new String[]{
                            uuid});
        } catch (Exception e) {
            PubLog.info("DBService.removeMsgByUuid, ex=" + e.getMessage());
        }
    }

    /**
     * Moves every message of the chat, or of one peer when peerUid is positive, from msgStatus 7
     * to 9. It does the same work as updateSessionRead, without its log line.
     */
    synchronized public void markSessionRead(long chatId, long peerUid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }
        // The earliest status-7 timestamp is taken in the same scope as the update below. Because
        // it is the smallest sstamp among those rows, the sstamp>= condition excludes none of
        // them; with no such rows it is 0 and the update finds nothing to change.
        long earliestStamp = getEarliestUnreadStamp(chatId, peerUid);
        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", 9);
            if (peerUid <= 0) {
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=?"
                                + " AND sstamp>=?"
                                + " AND msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                String.valueOf(earliestStamp),
                                Integer.toString(7)});
            } else {
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=? AND peerUid=?"
                                + " AND sstamp>=?"
                                + " AND msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                Long.toString(peerUid),
                                String.valueOf(earliestStamp),
                                Integer.toString(7)});
            }
        } catch (Exception e) {
            PubLog.debug("DBService.updateSessionRead, ex=" + e.getMessage());
        }
    }

    public void release() {

    }

    /**
     * 更新一条消息的阅读状态为已点击
     */
    synchronized public void markMsgClicked(String msgUuid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // Status 11 is written only over rows currently at 9 or 7, so a row at any other
            // status, including 11 itself, is left as it is.
            values.put("msgStatus", 11);
            holder.database.update(
                    "pub_msg_info", values,
                    "msgUuid=? and (msgStatus=? or "
                            + "msgStatus=?)",
                    new String[]{
                            msgUuid,
                            Integer.toString(9),
                            Integer.toString(7)});
        } catch (Exception e) {
            PubLog.debug("DBService.MsgTable.markSpecificMsgClicked, ex=" + e.getMessage());
        }
    }

    /**
     * Deletes every row, in all chats, whose sstamp is more than 90 days older than the current
     * wall-clock time. This treats sstamp as milliseconds since the epoch, the unit returned by
     * System.currentTimeMillis.
     */
    synchronized public void clearOldMsgs() {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService, mDB is null or is not open");
            return;
        }

        String whereClause = "sstamp<?";
        long now = System.currentTimeMillis();
        int pastDays = 90;
        // The int product 90*24*3600 is 7,776,000, which fits in an int. Multiplying it by 1000L
        // makes the result a long, 7,776,000,000 ms, so the subtraction cannot overflow.
        long threshold = now - pastDays * 24 * 3600 * 1000L;
        String[] whereArgs = new String[]{Long.toString(threshold)};
        // No try block surrounds this delete, so unlike most methods here, a database exception
        // reaches the caller.
        int rows = holder.database.delete(
                "pub_msg_info", whereClause, whereArgs);
        PubLog.info("DBService.clearOldMsgs, cleared rows=" + rows);
    }

    /**
     * Searches message text for keyWord and returns matches newest first, within chat chatId when
     * chatId is positive, otherwise across all chats. An empty or null keyword, a closed database
     * or a null cursor all give an empty list, never null.
     */
    public List<PubMsgInfo> searchMsgs(String keyWord, long chatId) {
        List<PubMsgInfo> pubMsgInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(keyWord)) {
            return pubMsgInfoList;
        }
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.MsgTable.search, mDB is null or is not open");
            return pubMsgInfoList;
        }
        Cursor cursor = null;
        // Single quotes are doubled so the keyword stays inside the SQL string literal. For
        // example, it's becomes '%it''s%'. A % or _ in the keyword keeps its LIKE wildcard
        // meaning. SQLite LIKE ignores ASCII letter case by default.
        String searchContent = "'" + "%" + (keyWord.replace("'", "''")) + "%" + "'";
        String sql;
        // Types 1 and 12 are matched on content, and types 5, 6 and 8 on content_reserve1. Rows of
        // any other type are never returned, whatever they contain.
        if (chatId > 0) {
            // the type conditions are grouped so that the pubUid filter applies to all of them
            sql = "SELECT * FROM pub_msg_info" +
                    " WHERE (pubUid=" + chatId + ") AND (("
                    + "type=1"
                    + " AND content LIKE " + searchContent + ") OR ("
                    + "type=5"
                    + " AND content_reserve1 LIKE " + searchContent
                    + " ) OR (type=6"
                    + " AND content_reserve1 LIKE " + searchContent
                    + ") OR (type=8"
                    + " AND content_reserve1 LIKE " + searchContent
                    + ") OR (type=12"
                    + " AND content LIKE " + searchContent + "))"
                    + "  "
                    + "ORDER BY sstamp DESC";
        } else {
            // With no positive chatId the type conditions are the whole WHERE clause, so every
            // chat is searched.
            sql = "SELECT * FROM pub_msg_info" +
                    " WHERE "
                    + "(type=1"
                    + " AND content LIKE " + searchContent + ") OR ("
                    + "type=5"
                    + " AND content_reserve1 LIKE " + searchContent
                    + " ) OR (type=6"
                    + " AND content_reserve1 LIKE " + searchContent
                    + ") OR (type=8"
                    + " AND content_reserve1 LIKE " + searchContent
                    + ") OR (type=12"
                    + " AND content LIKE " + searchContent + ")"
                    + "  "
                    + "ORDER BY sstamp DESC";
        }
        // Null selection arguments are used because the keyword and chatId are already written
        // into the SQL text above.
        cursor = holder.database.rawQuery(sql, null);
        // A null or empty cursor leaves the list empty. Only the last branch reads rows, and it
        // closes the cursor after the final row.
        if (cursor == null) {
            PubLog.debug(
                    "DBService.MsgTable.search, cursor == null for table msg_info");
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            do {
                PubMsgInfo msg = new PubMsgInfo();
                msg.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                msg.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
                msg.msgType = cursor.getInt(cursor.getColumnIndex("type"));
                msg.category = cursor.getInt(cursor.getColumnIndex("category"));
                msg.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                msg.peerUid = cursor.getLong(cursor.getColumnIndex("peerUid"));
                msg.sender = cursor.getLong(cursor.getColumnIndex("sender"));
                msg.sstamp = cursor.getLong(cursor.getColumnIndex("sstamp"));
                msg.dir = cursor.getInt(cursor.getColumnIndex("dir"));
                msg.msgStatus =
                        cursor.getInt(cursor.getColumnIndex("msgStatus"));
                msg.fileStatus =
                        cursor.getInt(cursor.getColumnIndex("fileStatus"));
                msg.fromName =
                        cursor.getString(cursor.getColumnIndex("fromName"));
                msg.content = cursor.getString(cursor.getColumnIndex("content"));
                msg.contentReserve1 =
                        cursor.getString(
                                cursor.getColumnIndex("content_reserve1"));
                msg.contentReserve2 =
                        cursor.getString(
                                cursor.getColumnIndex("content_reserve2"));
                msg.contentReserve3 =
                        cursor.getString(
                                cursor.getColumnIndex("content_reserve3"));
                msg.reserveString1 =
                        cursor.getString(cursor.getColumnIndex("reserve_string1"));
                msg.reserveString2 =
                        cursor.getString(cursor.getColumnIndex("reserve_string2"));
                msg.reserveString3 =
                        cursor.getString(cursor.getColumnIndex("reserve_string3"));
                msg.reserve64_1 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_1"));
                msg.reserve64_2 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_2"));
                msg.reserve64_3 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_3"));
                msg.reserve64_4 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_4"));
                msg.reserve64_5 =
                        cursor.getLong(cursor.getColumnIndex("reserve64_5"));
                msg.reserve32_1 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_1"));
                msg.reserve32_2 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_2"));
                msg.reserve32_3 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_3"));
                msg.reserve32_4 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_4"));
                msg.reserve32_5 =
                        cursor.getInt(cursor.getColumnIndex("reserve32_5"));
                msg.extension =
                        cursor.getString(cursor.getColumnIndex("extension"));
                pubMsgInfoList.add(msg);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
        return pubMsgInfoList;
    }

    /**
     * Returns the newest message between chatId and exactly peer uid, or null when there is none
     * or the database is unavailable. Unlike the other query methods, a uid of 0 is not a wildcard
     * here; it matches only rows whose peerUid is 0.
     */
    public PubMsgInfo getLatestMsg(long chatId, long uid) {
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService.getLatestMsg, mDB is null or is not open");
            return null;
        }

        // The query has no LIMIT, so every matching row is selected, but only the first row after
        // the descending sort, the newest, is read.
        Cursor cursor = holder.database.query("pub_msg_info",
                null,
                "pubUid=? and peerUid=?",
                new String[]{Long.toString(chatId), Long.toString(uid)},
                null, null, "sstamp DESC");

        if (cursor == null) {
            PubLog.debug("DBService.getLatestMsg, cursor == null for table msg_info");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        PubMsgInfo msg = null;
        cursor.moveToFirst();
        int msgUuidIndex = cursor.getColumnIndex("msgUuid");
        int msgIdIndex = cursor.getColumnIndex("msgid");
        int msgTypeIndex = cursor.getColumnIndex("type");
        int categoryIndex = cursor.getColumnIndex("category");
        int pubUidIndex = cursor.getColumnIndex("pubUid");
        int peerUidIndex = cursor.getColumnIndex("peerUid");
        int senderIndex = cursor.getColumnIndex("sender");
        int sstampIndex = cursor.getColumnIndex("sstamp");
        int dirIndex = cursor.getColumnIndex("dir");
        int msgStatusIndex = cursor.getColumnIndex("msgStatus");
        int fileStatusIndex = cursor.getColumnIndex("fileStatus");
        int fromNameIndex = cursor.getColumnIndex("fromName");
        int contentIndex = cursor.getColumnIndex("content");
        int contentReserve1Index = cursor.getColumnIndex("content_reserve1");
        int contentReserve2Index = cursor.getColumnIndex("content_reserve2");
        int contentReserve3Index = cursor.getColumnIndex("content_reserve3");
        int reserveString1Index = cursor.getColumnIndex("reserve_string1");
        int reserveString2Index = cursor.getColumnIndex("reserve_string2");
        int reserveString3Index = cursor.getColumnIndex("reserve_string3");
        int reserve64_1Index = cursor.getColumnIndex("reserve64_1");
        int reserve64_2Index = cursor.getColumnIndex("reserve64_2");
        int reserve64_3Index = cursor.getColumnIndex("reserve64_3");
        int reserve64_4Index = cursor.getColumnIndex("reserve64_4");
        int reserve64_5Index = cursor.getColumnIndex("reserve64_5");
        int reserve32_1Index = cursor.getColumnIndex("reserve32_1");
        int reserve32_2Index = cursor.getColumnIndex("reserve32_2");
        int reserve32_3Index = cursor.getColumnIndex("reserve32_3");
        int reserve32_4Index = cursor.getColumnIndex("reserve32_4");
        int reserve32_5Index = cursor.getColumnIndex("reserve32_5");
        int extensionIndex = cursor.getColumnIndex("extension");
        msg = new PubMsgInfo();
        msg.msgUuid = cursor.getString(msgUuidIndex);
        msg.msgId = cursor.getLong(msgIdIndex);
        msg.msgType = cursor.getInt(msgTypeIndex);
        msg.category = cursor.getInt(categoryIndex);
        msg.pubUid = cursor.getLong(pubUidIndex);
        msg.peerUid = cursor.getLong(peerUidIndex);
        msg.sender = cursor.getLong(senderIndex);
        msg.sstamp = cursor.getLong(sstampIndex);
        msg.dir = cursor.getInt(dirIndex);
        msg.msgStatus = cursor.getInt(msgStatusIndex);
        msg.fileStatus = cursor.getInt(fileStatusIndex);
        msg.fromName = cursor.getString(fromNameIndex);
        msg.content = cursor.getString(contentIndex);
        msg.contentReserve1 = cursor.getString(contentReserve1Index);
        msg.contentReserve2 = cursor.getString(contentReserve2Index);
        msg.contentReserve3 = cursor.getString(contentReserve3Index);
        msg.reserveString1 = cursor.getString(reserveString1Index);
        msg.reserveString2 = cursor.getString(reserveString2Index);
        msg.reserveString3 = cursor.getString(reserveString3Index);
        msg.reserve64_1 = cursor.getLong(reserve64_1Index);
        msg.reserve64_2 = cursor.getLong(reserve64_2Index);
        msg.reserve64_3 = cursor.getLong(reserve64_3Index);
        msg.reserve64_4 = cursor.getLong(reserve64_4Index);
        msg.reserve64_5 = cursor.getLong(reserve64_5Index);
        msg.reserve32_1 = cursor.getInt(reserve32_1Index);
        msg.reserve32_2 = cursor.getInt(reserve32_2Index);
        msg.reserve32_3 = cursor.getInt(reserve32_3Index);
        msg.reserve32_4 = cursor.getInt(reserve32_4Index);
        msg.reserve32_5 = cursor.getInt(reserve32_5Index);
        msg.extension = cursor.getString(extensionIndex);
        if (cursor != null) {
            cursor.close();
        }
        return msg;
    }

    /**
     * Like updateSessionRead, but it only changes rows with sstamp at or below stamp. For example,
     * status-7 rows at 100, 200 and 300 with stamp 250 leave 100 and 200 at status 9 and 300 still
     * at 7.
     */
    synchronized public void syncRead(long chatId, long peerUid, long stamp) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }
        PubLog.info("DBService.syncRead, chatId=" + chatId
                + ",peerUid=" + peerUid + ", stamp=" + stamp);
        // Computed before the update and while holding this instance's lock, so no synchronized
        // write of this class can change the status-7 rows between the two steps.
        long earliestStamp = getEarliestUnreadStamp(chatId, peerUid);
        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", 9);
            if (peerUid <= 0) {
                // Both bounds are inclusive. A stamp below the earliest status-7 timestamp matches
                // no row, so nothing changes.
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=?"
                                + " AND sstamp>=?"
                                + " AND sstamp<=?"
                                + " AND msgStatus=? ",
                        new String[]{
                                Long.toString(chatId),
                                String.valueOf(earliestStamp),
                                Long.toString(stamp),
                                Integer.toString(7)});
            } else {
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=? AND peerUid=?"
                                + " AND sstamp>=?"
                                + " AND sstamp<=?"
                                + " AND msgStatus=? ",
                        new String[]{
                                Long.toString(chatId),
                                Long.toString(peerUid),
                                String.valueOf(earliestStamp),
                                Long.toString(stamp),
                                Integer.toString(7)});
            }
        } catch (Exception e) {
            PubLog.debug("DBService.syncRead, ex=" + e.getMessage());
        }
    }

    /**
     * Sets msgStatus from 7 to 9 for the chat, or for one peer when peerUid is positive, with no
     * upper time bound. It matches markSessionRead and also logs the chat and peer ids.
     */
    synchronized public void updateSessionRead(long chatId, long peerUid) {
        if (holder.database == null || !holder.database.isOpen()) {
            return;
        }
        PubLog.info("DBService.updateSessionRead, chatId=" + chatId
                + ",peerUid=" + peerUid);
        long earliestStamp = getEarliestUnreadStamp(chatId, peerUid);
        try {
            ContentValues values = new ContentValues();
            values.put("msgStatus", 9);
            if (peerUid <= 0) {
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=?"
                                + " AND sstamp>=?"
                                + " AND msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                String.valueOf(earliestStamp),
                                Integer.toString(7)});
            } else {
                holder.database.update(
                        "pub_msg_info", values,
                        "pubUid=? AND peerUid=?"
                                + " AND sstamp>=?"
                                + " AND msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                Long.toString(peerUid),
                                String.valueOf(earliestStamp),
                                Integer.toString(7)});
            }
        } catch (Exception e) {
            PubLog.debug("DBService.updateSessionRead, ex=" + e.getMessage());
        }
    }

    /**
     * Returns the smallest sstamp among rows with msgStatus 7 in the chat, or for one peer when
     * peerUid is positive. Returns 0 when the database is unavailable, the cursor is null or no
     * such row exists. Callers use the result as a lower bound on sstamp, and 0 then matches every
     * row.
     */
    private long getEarliestUnreadStamp(long chatId, long peerUid) {
        long curStamp = 0;
        if (holder.database == null || !holder.database.isOpen()) {
            PubLog.debug("DBService TABLE_MSG getEarliestUnReadStamp, mDB is null");
            return curStamp;
        }
        String sql;
        if (peerUid <= 0) {
            // Locale.US makes %d print plain ASCII digits. Under the default locale of some
            // devices, %d could produce other digit characters that SQLite would not read as a
            // number.
            sql =
                    String.format(Locale.US,
                            "SELECT sstamp FROM pub_msg_info WHERE pubUid=%d AND msgStatus=%d "
                                    + "ORDER BY sstamp ASC LIMIT 1",
                            chatId,
                            7);
        } else {
            sql =
                    String.format(Locale.US,
                            "SELECT sstamp FROM pub_msg_info WHERE pubUid=%d AND peerUid=%d "
                                    + "AND msgStatus=%d "
                                    + "ORDER BY sstamp ASC LIMIT 1",
                            chatId,
                            peerUid,
                            7);
        }
        Cursor cursor = holder.database.rawQuery(sql, null);
        if (cursor == null) {
            PubLog.debug("DBService TABLE_MSG getEarliestUnReadStamp, cursor == null for table "
                    + "uinfo");
        } else if (cursor.getCount() == 0) {
            PubLog.debug("DBService TABLE_MSG getEarliestUnReadStamp, rows==0");
            cursor.close();
        } else {
            cursor.moveToFirst();
            // Column 0 is the only selected column, sstamp. ORDER BY ASC with LIMIT 1 makes this
            // single row the earliest one.
            curStamp = cursor.getLong(0);
            cursor.close();
        }
        return curStamp;
    }

    /**
     * Counts rows at msgStatus 7 for the chat, or for one peer when peerUid is positive. Returns 0
     * when the database is unavailable, no count row is read, or the query throws.
     */
    synchronized public int getUnreadCount(long chatId, long peerUid) {
        int unreadCount = 0;
        if (holder.database == null || !holder.database.isOpen()) {
            return 0;
        }
        try {
            Cursor cursor = null;
            if (peerUid <= 0) {
                // COUNT(*) without GROUP BY always yields exactly one row, holding 0 when nothing
                // matches, so getInt(0) reads the count directly.
                cursor = holder.database.query("pub_msg_info",
                        new String[]{"COUNT(*) AS unread"},
                        "pubUid=?" + " and msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                Integer.toString(7)},
                        null, null, null);
            } else {
                cursor = holder.database.query("pub_msg_info",
                        new String[]{"COUNT(*) AS unread"},
                        "pubUid=? and peerUid=?" + " and msgStatus=?",
                        new String[]{
                                Long.toString(chatId),
                                Long.toString(peerUid),
                                Integer.toString(7)},
                        null, null, null);
            }

            // The getCount check guards the read, in case the cursor has no row to move to.
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    unreadCount = cursor.getInt(0);
                }
                cursor.close();
            }
            return unreadCount;
        } catch (Exception e) {
            PubLog.debug("DBService.updateSessionRead, ex=" + e.getMessage());
            return unreadCount;
        }
    }


}

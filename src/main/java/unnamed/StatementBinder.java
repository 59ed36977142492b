package unnamed;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds values to the numbered parameters of a compiled statement and runs it. A null text binds
 * SQL NULL.
 */
public class StatementBinder {

    public static void bind(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    public static void bind(SQLiteStatement stmt, int index, long value) {
        stmt.bindLong(index, value);
    }

    public static void execute(SQLiteStatement stmt) {
        stmt.execute();
    }
}

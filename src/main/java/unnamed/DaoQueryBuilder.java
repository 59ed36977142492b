package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects rows of one table: where adds conditions (all must hold), limit caps list(); count()
 * counts every matching row.
 */
public class DaoQueryBuilder<T> {

    /**
     * Builds one entity from the cursor's current row.
     */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    private final SQLiteDatabase db;
    private final String table;
    private final RowReader<T> reader;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private int limit = -1;

    public DaoQueryBuilder(SQLiteDatabase db, String table, RowReader<T> reader) {
        this.db = db;
        this.table = table;
        this.reader = reader;
    }

    public DaoQueryBuilder<T> where(QueryCondition condition, QueryCondition... more) {
        add(condition);
        if (more != null) {
            for (QueryCondition c : more) {
                add(c);
            }
        }
        return this;
    }

    private void add(QueryCondition condition) {
        if (condition == null) {
            return;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(condition.sql).append(')');
        if (condition.args != null) {
            for (String a : condition.args) {
                args.add(a);
            }
        }
    }

    public DaoQueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> list() {
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.query(table, null, where(), whereArgs(), null, null, null,
                limit >= 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                result.add(reader.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db, table, where(), whereArgs());
    }

    private String where() {
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] whereArgs() {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}

/*
 * Opens the SQLite database file for transfer records through ORMLite; it holds one table mapped
 * from TransferFileInfo. A single helper is shared, built from the first context passed in.
 * Creation builds the table, an upgrade drops and rebuilds it, and each DAO is made once per
 * entity class and then reused.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melsafen.bean.TransferFileInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TransferDatabaseHelper
        extends OrmLiteSqliteOpenHelper {
    private static TransferDatabaseHelper instance;
    private static final String databaseName = "rhino_transfer.db";
    private static final int databaseVersion = 1;
    private Map<String, Dao> daos = new HashMap();

    private TransferDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Double-checked so only one helper is built; contexts passed after that are ignored.
     */
    public static TransferDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferDatabaseHelper.class) {
                if (instance == null) {
                    instance = new TransferDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, TransferFileInfo.class);
            return;
        } catch (SQLException e) {
            Logger.error("rhinosdk", "DatabaseHelper.onCreate: create error.", e);
        }
    }

    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Every version change drops the table with all its rows and recreates it empty. The
            // true argument tells dropTable to ignore errors such as a missing table.
            TableUtils.dropTable(connectionSource, TransferFileInfo.class, true);
            onCreate(database, connectionSource);
            return;
        } catch (SQLException e) {
            Logger.error("rhinosdk", "DatabaseHelper.onUpgrade: update error.", e);
        }
    }

    /**
     * Synchronized so two threads cannot both miss the cache and build separate DAOs. Entries are
     * keyed by simple class name.
     */
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String simpleName = clazz.getSimpleName();
        if (this.daos.containsKey(simpleName)) {
            dao = this.daos.get(simpleName);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            this.daos.put(simpleName, dao);
        }
        return dao;
    }
}

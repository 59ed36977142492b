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

/**
 * Singleton OrmLite helper for the transfer database. It caches DAOs by the class's simple name.
 */
public class TransferDatabaseHelper
        extends OrmLiteSqliteOpenHelper {
    private static TransferDatabaseHelper instance;
    private static final String databaseName = "rhino_transfer.db";
    private static final int databaseVersion = 1;
    private Map<String, Dao> daos = new HashMap();

    private TransferDatabaseHelper(Context paramContext) {
        super(paramContext, databaseName, null, databaseVersion);
    }

    /**
     * Only the first Context passed is kept. Later calls ignore their argument.
     */
    public static TransferDatabaseHelper getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (TransferDatabaseHelper.class) {
                if (instance == null) {
                    instance = new TransferDatabaseHelper(paramContext);
                }
            }
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase paramSQLiteDatabase, ConnectionSource paramConnectionSource) {
        try {
            TableUtils.createTable(paramConnectionSource, TransferFileInfo.class);
            // A create error is only logged, so the table may be absent afterwards.
            return;
        } catch (SQLException e) {
            Logger.error("rhinosdk", "DatabaseHelper.onCreate: create error.", e);
        }
    }

    /**
     * Any version change drops the table and recreates it, so every stored transfer row is lost.
     * If the drop fails, onCreate is skipped.
     */
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, ConnectionSource paramConnectionSource, int paramInt1, int paramInt2) {
        try {
            TableUtils.dropTable(paramConnectionSource, TransferFileInfo.class, true);
            onCreate(paramSQLiteDatabase, paramConnectionSource);
            return;
        } catch (SQLException e) {
            Logger.error("rhinosdk", "DatabaseHelper.onUpgrade: update error.", e);
        }
    }

    /**
     * Classes with the same simple name in different packages share one cache entry.
     */
    public synchronized Dao getDao(Class paramClass) throws SQLException {
        Dao localObject = null;
        String str = paramClass.getSimpleName();
        if (this.daos.containsKey(str)) {
            localObject = (Dao) this.daos.get(str);
        }
        if (localObject == null) {
            localObject = super.getDao(paramClass);
            this.daos.put(str, localObject);
        }
        return localObject;
    }
}

/*
 * Stores transfer contexts as TransferFileInfo rows through an ORMLite DAO from the shared
 * database helper, opened with the transfer client's context. insert converts a context and
 * updates the row with the same id or creates a new one. query finds a context by server path, and
 * delete removes the row by id. SQL errors are logged and turned into false or null rather than
 * thrown.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.melsafen.bean.TransferFileInfo;
import com.meituan.rhino.sdk.TransferClient;
import com.meituan.rhino.sdk.TransferContext;

import java.sql.SQLException;
import java.util.List;

public class TransferStorage {
    private Dao<TransferFileInfo, Long> dao;


    public TransferStorage() {
        try {
            this.dao = TransferDatabaseHelper.getInstance(TransferClient.getInstance().getContext()).getDao(TransferFileInfo.class);
        } catch (SQLException e) {
            Logger.error("rhinosdk", "TransferStorage.constructor: error. ", e);
        }
    }

    public boolean insert(TransferContext tc) {
        boolean b = false;
        if (tc == null) {
            Logger.error("rhinosdk", "TransferStorage.insertFile: param is null.");
        } else {
            TransferFileInfo info = new TransferFileInfo(tc);
            try {
                // Rows are matched by the id of the converted info. An id already in the table is
                // updated in place and any other id is created, so repeated saves of one transfer
                // keep a single row.
                if (this.isExist(info.getId())) {
                    b = this.update(info);
                } else {
                    this.dao.create(info);
                    b = true;
                }
            } catch (SQLException e) {
                Logger.error("rhinosdk", "TransferStorage.insertFile: error. ", e);
            }
        }
        return b;
    }


    public boolean delete(TransferContext tc) {
        boolean b = false;
        if (tc == null) {
            Logger.error("rhinosdk", "TransferStorage.deleteFile: param is null.");
        } else {
            TransferFileInfo info = new TransferFileInfo(tc);
            try {
                // ORMLite deletes by the id of info. The returned count is not checked, so true
                // also comes back when no row matched.
                this.dao.delete(info);
                b = true;
            } catch (SQLException e) {
                Logger.error("rhinosdk", "TransferStorage.deleteFile: error. ", e);
            }
        }
        return b;
    }

    public TransferContext query(String path) {
        TransferContext tc = null;
        TransferFileInfo info = null;
        try {
            // Single quotes are doubled before matching, so "a'b" is looked up as "a''b". A null
            // path throws here, since only SQLException is caught.
            path = path.replace("'", "''");
            List<TransferFileInfo> list = this.dao.queryForEq("server_path", path);
            // Only the first of several matching rows is used; no match gives null.
            if (list.size() != 0) {
                info = list.get(0);
            }
        } catch (SQLException e) {
            Logger.error("rhinosdk", "TransferStorage.getFile: error. ", e);
        }
        if (info != null) {
            tc = info.convertToTransferContext();
        }
        return tc;
    }

    private boolean update(TransferFileInfo info) {
        boolean b = false;
        if (info == null) {
            Logger.error("rhinosdk", "TransferStorage.updateFile: param is null.");
        } else {
            try {
                // Writes every field of the row whose id matches info.
                this.dao.update(info);
                b = true;
            } catch (SQLException e) {
                Logger.error("rhinosdk", "TransferStorage.updateFile: error.", e);
            }
        }
        return b;
    }

    private boolean isExist(long id) {
        boolean ret = true;
        try {
            QueryBuilder<TransferFileInfo, Long> qb = this.dao.queryBuilder();
            qb.where().eq("id", id);
            // Counts rows whose id column equals id; a count of zero gives false.
            if (qb.countOf() <= 0L) {
                ret = false;
            }
        } catch (SQLException e) {
            Logger.error("rhinosdk", "TransferStorage.isExist: error. ", e);
        }
        return ret;
    }
}

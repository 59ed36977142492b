// Stand-in for com.melsafen.bean.TransferFileInfo of the Rhino transfer SDK, which no registry
// serves: the OrmLite row that stores one TransferContext.
package com.melsafen.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.meituan.rhino.sdk.TransferContext;

@DatabaseTable(tableName = "transfer_file")
public class TransferFileInfo {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "type")
    private int type;
    @DatabaseField(columnName = "state")
    private int state;
    @DatabaseField(columnName = "server_path", index = true)
    private String serverPath;
    @DatabaseField(columnName = "local_path")
    private String localPath;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "size")
    private long size;
    @DatabaseField(columnName = "progress")
    private long progress;
    @DatabaseField(columnName = "operation_id")
    private long operationId;
    @DatabaseField(columnName = "md5")
    private String md5;

    TransferFileInfo() {
    }

    public TransferFileInfo(TransferContext tc) {
        id = tc.getId();
        type = tc.getType();
        state = tc.getState();
        serverPath = tc.getServerPath();
        localPath = tc.getLocalPath();
        name = tc.getName();
        size = tc.getSize();
        progress = tc.getCurrentProgress();
        operationId = tc.getOperationId();
        md5 = tc.getMd5();
    }

    public long getId() {
        return id;
    }

    public TransferContext convertToTransferContext() {
        TransferContext tc = new TransferContext(id, type, serverPath, localPath);
        tc.setState(state);
        tc.setName(name);
        tc.setSize(size);
        tc.setCurrentProgress(progress);
        tc.setOperationId(operationId);
        tc.setMd5(md5);
        return tc;
    }
}

// Stand-in for the Rhino file-transfer SDK's TransferContext (com.meituan.rhino.sdk), which no
// registry serves: the state of one upload (type 2) or download (type 1).
package com.meituan.rhino.sdk;

public class TransferContext {
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_UPLOAD = 2;

    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_FAILED = 6;

    long id;
    int type;
    volatile int state;
    String serverPath;
    String localPath;
    String name;
    long size;
    volatile long currentProgress;
    long operationId;
    long operationUserId;
    String operationUserName;
    String md5;
    String contentType;
    long createTime;
    long updateTime;
    int isDir;
    int ownerType;
    long parentId;
    String path;

    public TransferContext(long id, int type, String serverPath, String localPath) {
        this.id = id;
        this.type = type;
        this.serverPath = serverPath;
        this.path = serverPath;
        this.localPath = localPath;
    }

    public long getId() { return id; }
    public int getType() { return type; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getServerPath() { return serverPath; }
    public String getLocalPath() { return localPath; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getCurrentProgress() { return currentProgress; }
    public void setCurrentProgress(long currentProgress) { this.currentProgress = currentProgress; }
    public long getOperationId() { return operationId; }
    public void setOperationId(long operationId) { this.operationId = operationId; }
    public long getOperationUserId() { return operationUserId; }
    public String getOperationUserName() { return operationUserName; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getContentType() { return contentType; }
    public long getCreateTime() { return createTime; }
    public long getUpdateTime() { return updateTime; }
    public int getIsDir() { return isDir; }
    public int getOwnerType() { return ownerType; }
    public long getParentId() { return parentId; }
    public String getPath() { return path; }
}

// Stand-in for the Rhino file-transfer SDK's TransferService (com.meituan.rhino.sdk), which no
// registry serves: the facade the React module drives; the transfers run in TransferClient.
package com.meituan.rhino.sdk;

public class TransferService {
    private static final TransferService instance = new TransferService();

    public static TransferService getInstance() {
        return instance;
    }

    /** Local root of downloads, without a trailing separator. */
    public String getDownloadDir() {
        return TransferClient.getInstance().downloadDir();
    }

    public boolean download(String serverPath, String localPath) {
        return TransferClient.getInstance().start(TransferContext.TYPE_DOWNLOAD, serverPath, localPath);
    }

    public boolean downloadShare(String username, String serverPath, String key, String localPath) {
        return TransferClient.getInstance().start(TransferContext.TYPE_DOWNLOAD,
                "/share/" + username + "/" + key + serverPath, localPath);
    }

    public boolean upload(String serverPath, String localPath) {
        return TransferClient.getInstance().start(TransferContext.TYPE_UPLOAD, serverPath, localPath);
    }

    /** The names of the files that the transfer server holds in folder (e.g. /group/G/), asked as uid with token. */
    public java.util.List<String> list(String folder, long uid, String token) throws java.io.IOException, org.json.JSONException {
        return TransferClient.getInstance().list(folder, uid, token);
    }

    public void pause(String serverPath) {
        TransferClient.getInstance().pause(serverPath);
    }

    public void resume(String serverPath) {
        TransferClient.getInstance().resume(serverPath);
    }

    public void cancel(String serverPath) {
        TransferClient.getInstance().cancel(serverPath);
    }

    public TransferContext getTransferContext(String serverPath) {
        return TransferClient.getInstance().getTransferContext(serverPath);
    }

    public void addObserver(TransferObserver observer) {
        TransferClient.getInstance().observers.add(observer);
    }

    public void removeObserver(TransferObserver observer) {
        TransferClient.getInstance().observers.remove(observer);
    }
}

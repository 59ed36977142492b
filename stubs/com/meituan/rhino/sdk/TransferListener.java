// Stand-in for the Rhino file-transfer SDK's TransferListener (com.meituan.rhino.sdk), which no
// registry serves: told of each transfer's state changes, progress and errors.
package com.meituan.rhino.sdk;

public interface TransferListener {

    void onStatusChanged(String serverPath, int state);

    void onProgress(String serverPath, double transferredBytes, double totalBytes);

    void onError(String serverPath, int code, String msg);
}

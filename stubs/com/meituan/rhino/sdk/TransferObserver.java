// Stand-in for the Rhino file-transfer SDK's TransferObserver (com.meituan.rhino.sdk), which no
// registry serves: the observer that TransferService tells of state changes, progress and errors.
package com.meituan.rhino.sdk;

public interface TransferObserver {

    void onStateChanged(String serverPath, int state);

    void onProgress(String serverPath, double transferredBytes, double totalBytes);

    void onError(String serverPath, int code, String msg);
}

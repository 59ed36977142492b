/*
 * Bridges a file transfer service to React Native JavaScript, which starts, pauses, resumes,
 * cancels and queries downloads and uploads by server path and gets results back through
 * callbacks. A static map of TransferContext objects keyed by server path, filled through
 * putTransferContext, backs the list and count queries. Per-path status checks use that map for
 * downloads and otherwise fall back to an asynchronous TransferManager load. After initialize
 * registers an observer, service state changes go to JS as "stateChange" events and percentage
 * changes through ProgressCallback, until onCatalystInstanceDestroy unregisters it.
 */
package com.melsafen.react;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.meituan.rhino.sdk.TransferContext;
import com.meituan.rhino.sdk.TransferObserver;
import com.meituan.rhino.sdk.TransferService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TaskCallback;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.TransferManager;

public class TransferManagerModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "TransferManager";

    /**
     * Status codes returned to JS by judeFileStatus; they are a separate scale from the service
     * state numbers read from TransferContext.getState().
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_FINISH = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_PLAY = 3;
    private static final int STATUS_PAUSE = 4;
    /**
     * Group filter read by isFileInCurrentGroup, where -1 turns off the group-id check; both
     * fields are static, so every module instance sees what setXmGidAndNotifyPath last stored.
     */
    public static long sXmGid = -1;
    public static String sNotifyPath = "";
    /**
     * Static, so contexts put here by putTransferContext outlive any one module instance; keys are
     * server paths, the same keys stop and remove use to drop entries.
     */
    private static final ConcurrentHashMap<String, TransferContext> mTransferMap = new ConcurrentHashMap<>();
    private TransferObserver mTransferObserver;

    /**
     * Last integer percentage sent to JS for each path, used by onProgress to skip repeats; a
     * path's entry is cleared when its state reaches 5.
     */
    final HashMap<String, Integer> mProgress = new HashMap<>();

    /**
     * 初始化
     *
     * @param reactContext
     */
    public TransferManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * A non-empty notifyPath makes isFileInCurrentGroup ignore xmGid entirely.
     */
    public static void setXmGidAndNotifyPath(long xmGid, String notifyPath) {
        TransferManagerModule.sXmGid = xmGid;
        TransferManagerModule.sNotifyPath = notifyPath;
    }

    public static void putTransferContext(String path, TransferContext transferContext) {
        mTransferMap.put(path, transferContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getDownloadList(final Callback callback) {
        // Type 1 entries form the download list and type 2 entries the upload list.
        callback.invoke(getTransferList(1));
    }

    @ReactMethod
    public void getUploadList(final Callback callback) {
        callback.invoke(getTransferList(2));
    }

    private WritableArray getTransferList(final int type) {
        WritableArray writableArray = Arguments.createArray();
        // Entries with no server path are skipped, and an empty map yields an empty array, not
        // null.
        for (TransferContext transferContext : mTransferMap.values()) {
            if (transferContext == null || TextUtils.isEmpty(transferContext.getServerPath())) {
                continue;
            }
            if (transferContext.getType() == type && isFileInCurrentGroup(transferContext.getServerPath())) {
                writableArray.pushMap(createMapByTransferContext(transferContext));
            }
        }
        return writableArray;
    }

    private WritableMap createMapByTransferContext(TransferContext transferContext) {
        // A missing name or zero size is filled in from the local file and written back into the
        // shared context, so later calls see it; File.length() gives 0 for a missing file, which
        // leaves the size at 0.
        if ((TextUtils.isEmpty(transferContext.getName()) || transferContext.getSize() == 0) && !TextUtils.isEmpty(transferContext.getLocalPath())) {
            File file = new File(transferContext.getLocalPath());
            transferContext.setName(file.getName());
            transferContext.setSize(file.length());
        }

        WritableMap paramMap = Arguments.createMap();

        paramMap.putString("path", transferContext.getServerPath());
        paramMap.putDouble("size", transferContext.getSize());
        paramMap.putString("name", transferContext.getName());

        paramMap.putString("localPath", transferContext.getLocalPath());
        paramMap.putInt("state", transferContext.getState());
        // The percentage is truncated to an integer: 512 of 2048 bytes gives 51200 / 2048 = 25,
        // and a zero size yields 0 instead of dividing by zero.
        paramMap.putDouble("progress", transferContext.getSize() == 0 ? 0 : (int) (transferContext.getCurrentProgress() * 100L / transferContext.getSize()));
        paramMap.putInt("type", transferContext.getType());

        return paramMap;
    }

    @ReactMethod
    public void getUploadCountInfo(final Callback callback) {
        int all = 0;
        int error = 0;
        int success = 0;

        // Only type 2 entries in the current group are counted; state 5 counts as success and
        // state 6 as error, so all can exceed error + success while uploads are still in other
        // states.
        for (TransferContext transferContext : mTransferMap.values()) {
            if (transferContext == null || TextUtils.isEmpty(transferContext.getServerPath())) {
                continue;
            }
            if (transferContext.getType() == 2 && isFileInCurrentGroup(transferContext.getServerPath())) {
                all++;
                if (transferContext.getState() == 5) {
                    success++;
                } else if (transferContext.getState() == 6) {
                    error++;
                }
            }
        }

        // JS receives the three counts in the order all, error, success.
        callback.invoke(all, error, success);
    }

    /**
     * 下载
     *
     * @param serverPath
     */
    @ReactMethod
    public void downloadFile(final String serverPath) {
        // The server path is appended straight onto the download directory with no separator
        // added, so "/sdcard/dl" plus "/group/7/a.txt" gives "/sdcard/dl/group/7/a.txt".
        String downloadDir = String.valueOf(TransferService.getInstance().getDownloadDir());
        String localPath = TransferService.getInstance().getDownloadDir() + serverPath;
        // A server path whose ".." segments would resolve outside the download directory is logged
        // and dropped, and JS gets no reply.
        if (!isInsideDir(downloadDir, localPath)) {
            Logger.error("rhinosdk", "invalid download path: " + serverPath);
            return;
        }
        TransferService.getInstance().download(serverPath, localPath);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added trailing
     * separator keeps "/data/dl2/x" from passing as inside "/data/dl". Any IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String localPath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(localPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 上传
     *
     * @param serverPath
     * @param localPath
     */
    @ReactMethod
    public void uploadFile(final String serverPath, final String localPath) {
        // JS is told to raise its upload count only when the service accepts the upload; a refused
        // upload sends nothing.
        boolean status = TransferService.getInstance().upload(serverPath, localPath);
        if (status) {
            sendEvent("uploadCountIncrease", Arguments.createMap());
        }
    }

    @ReactMethod
    public void downloadShareFile(final String username, final String key, final String serverPath) {
        String downloadDir = String.valueOf(TransferService.getInstance().getDownloadDir());
        // The user name is joined to the directory with a separator and the server path is
        // appended, giving "<dir>/<username><serverPath>", and the result gets the same
        // containment check as a normal download.
        String localPath = TransferService.getInstance().getDownloadDir() + File.separator + username + serverPath;
        if (!isInsideDir(downloadDir, localPath)) {
            Logger.error("rhinosdk", "invalid download path: " + serverPath);
            return;
        }
        TransferService.getInstance().downloadShare(username, serverPath, key, localPath);
    }

    /**
     * 暂停下载
     *
     * @param serverPath
     */
    @ReactMethod
    public void suspend(final String serverPath) {
        TransferService.getInstance().pause(serverPath);
    }

    /**
     * 继续下载
     *
     * @param serverPath
     */
    @ReactMethod
    public void resume(final String serverPath) {
        TransferService.getInstance().resume(serverPath);
    }

    /**
     * 取消下载
     *
     * @param serverPath
     */
    @ReactMethod
    public void stop(final String serverPath) {
        // Cancels the transfer in the service, then drops the path from this module's map and from
        // TransferManager's store, so later status checks find no context for it.
        TransferService.getInstance().cancel(serverPath);
        mTransferMap.remove(serverPath);
        TransferManager.getInstance().remove(serverPath);
    }

    @ReactMethod
    public void remove(final String serverPath) {
        // Unlike stop, this only forgets the local map entry; the service transfer and the
        // TransferManager record are left untouched.
        mTransferMap.remove(serverPath);
    }

    /**
     * 获取下载的当前进度
     *
     * @param serverPath
     * @param callback
     */
    @ReactMethod
    public void getCurrentDownloadState(final String serverPath, final Callback callback) {
        TransferContext downloadContext = TransferService.getInstance().getTransferContext(serverPath);
        // A missing context, one with no server path, or an upload context is reported as state -1
        // with progress 0.
        if (downloadContext == null || TextUtils.isEmpty(downloadContext.getServerPath()) || downloadContext.getType() != 1) {
            callback.invoke(-1, 0);
            return;
        }

        int progress = 0;
        if (downloadContext.getSize() != 0)
            progress = (int) (downloadContext.getCurrentProgress() * 100L / downloadContext.getSize());
        callback.invoke(downloadContext.getState(), progress);
    }

    @ReactMethod
    public void getFileStatus(final String serverPath, final double operationId, final Callback callback) {
        // File existence is checked once, before any asynchronous load, and the load callback uses
        // this snapshot.
        final boolean fileExists = FileUtils.exists(TransferService.getInstance().getDownloadDir() + serverPath);
        // Only a cached download context is judged right away; a cached upload or a missing entry
        // falls through to TransferManager.load, which answers later through its TaskCallback. The
        // (long) casts drop any fraction in the operationId sent from JS.
        if (mTransferMap.containsKey(serverPath)) {
            TransferContext cacheContext = mTransferMap.get(serverPath);
            if (cacheContext.getType() == 1) {
                judeFileStatus((long) operationId, fileExists, cacheContext, callback);
                return;
            }
        }

        TransferManager.getInstance().load(serverPath, new TaskCallback<TransferContext>() {
            @Override
            public void onResult(TransferContext transferContext) {
                judeFileStatus((long) operationId, fileExists, transferContext, callback);
            }
        });
    }

    /**
     * With no context, a file already on disk counts as finished. With a context, an existing file
     * in state 5 is finished only if its operationId matches the one JS passed; otherwise it is
     * reported as none so it gets downloaded again. States 0, 1 and 4 map to play, 3 to pause and
     * 6 to failed, and state 5 with the file missing stays at none.
     */
    final void judeFileStatus(long operationId, boolean fileExists, TransferContext transferContext, Callback callback) {
        int status = STATUS_NONE;
        if (transferContext == null) {
            if (fileExists) {
                callback.invoke(STATUS_FINISH);
            } else {
                callback.invoke(status);
            }
        } else {
            int state = transferContext.getState();
            if (fileExists && state == 5) {
                if (operationId == transferContext.getOperationId()) {
                    status = STATUS_FINISH;
                } else {
                    status = STATUS_NONE; //需要再下载
                }
            } else {
                if (state == 6) {
                    status = STATUS_FAILED;
                } else if ((state == 1) || (state == 0) || (state == 4)) {
                    status = STATUS_PLAY;
                } else if (state == 3) {
                    status = STATUS_PAUSE;
                } else if (state != 5) {
                    status = STATUS_NONE;
                }
            }
            callback.invoke(status);
        }
    }

    @ReactMethod
    public void isNeedDownload(final String serverPath, final double operationId, final Callback callback) {
        // Follows the same path as getFileStatus: a cached download context is judged at once, and
        // anything else after an asynchronous load.
        if (mTransferMap.containsKey(serverPath)) {
            TransferContext cacheContext = mTransferMap.get(serverPath);
            if (cacheContext.getType() == 1) {
                judeDownload(serverPath, (long) operationId, cacheContext, callback);
                return;
            }
        }

        TransferManager.getInstance().load(serverPath, new TaskCallback<TransferContext>() {
            @Override
            public void onResult(TransferContext transferContext) {
                judeDownload(serverPath, (long) operationId, transferContext, callback);
            }
        });
    }

    /**
     * Returns true to JS when a download is needed, that is when the file is absent or when it
     * exists but the context's operationId differs from the requested one. Only an existing file
     * with matching ids, for example both 17, gives false. With no context, file existence alone
     * decides.
     */
    final void judeDownload(String serverPath, long operationId, TransferContext transferContext, Callback callback) {
        boolean fileExists = FileUtils.exists(TransferService.getInstance().getDownloadDir() + serverPath);
        if (transferContext == null) {
            callback.invoke(!fileExists);
        } else {
            if (!fileExists) {
                callback.invoke(true);
            } else if (operationId == transferContext.getOperationId()) {
                callback.invoke(false);
            } else {
                callback.invoke(true);
            }
        }
    }

    @ReactMethod
    public void isFileExist(final String serverPath, final Callback callback) {
        // Uses the same path formula as downloadFile but without the containment check.
        callback.invoke(FileUtils.exists(TransferService.getInstance().getDownloadDir() + serverPath));
    }

    @ReactMethod
    public void renameFile(String path, String newName) {
        Logger.error("rhinosdk", path);
        try {
            new JSONObject(newName);
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The observer is built here, not in the constructor, and registered with the service at
        // the end, so events reach JS only after React Native has initialized the module.
        mTransferObserver = new TransferObserver() {
            @Override
            public void onStateChanged(final String path, int state) {
                Logger.error("rhinosdk", "transfare manager state: " + state);
                final int status = state;
                // The context comes from the service, not from the local map, so paths that were
                // never passed to putTransferContext still produce events.
                final TransferContext transferContext = TransferService.getInstance().getTransferContext(path);
                // Clearing the last sent percentage on completion means a later transfer of the
                // same path is not held back by a stale value.
                if (state == 5) {
                    mProgress.remove(path);
                }

                if (transferContext != null && !TextUtils.isEmpty(transferContext.getServerPath()) && isFileInCurrentGroup(path)) {
                    // The event map is built and emitted on the native modules queue thread;
                    // status and transferContext are captured as finals for the Runnable.
                    getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                        @Override
                        public void run() {
                            WritableMap param = Arguments.createMap();
                            param.putString("name", transferContext.getName());
                            param.putInt("state", status);
                            param.putString("path", path);
                            param.putInt("type", transferContext.getType());
                            param.putString("md5", transferContext.getMd5());

                            // Only a finished upload (state 5, type 2) carries a "data" map that
                            // describes the uploaded file's metadata.
                            if (status == 5 && transferContext.getType() == 2) {
                                WritableMap contentMap = Arguments.createMap();
                                contentMap.putString("contentType", transferContext.getContentType());
                                contentMap.putDouble("cts", transferContext.getCreateTime());
                                contentMap.putDouble("id", transferContext.getId());
                                contentMap.putInt("isDir", transferContext.getIsDir());
                                contentMap.putString("md5", transferContext.getMd5());
                                contentMap.putString("name", transferContext.getName());
                                contentMap.putDouble("opver", transferContext.getOperationId());
                                contentMap.putDouble("opverUserId", transferContext.getOperationUserId());
                                contentMap.putString("opverUserName", transferContext.getOperationUserName());
                                contentMap.putInt("ownerType", transferContext.getOwnerType());
                                contentMap.putDouble("parentId", transferContext.getParentId());
                                contentMap.putString("path", transferContext.getPath());
                                contentMap.putDouble("size", transferContext.getSize());
                                contentMap.putDouble("uts", transferContext.getUpdateTime());
                                param.putMap("data", contentMap);
                            }
                            sendEvent("stateChange", param);
                        }
                    });
                }
            }

            @Override
            public void onProgress(final String path, double unCompletedSize, double totalSize) {
                if (!isFileInCurrentGroup(path)) {
                    return;
                }

                int progress;
                // A total near zero gives 0 instead of a division. Otherwise the percentage is
                // unCompletedSize * 100 / totalSize, truncated, so 30 and 120 give 25.
                if (Math.abs(totalSize) < 0.000001) {
                    progress = 0;
                } else {
                    progress = (int) (unCompletedSize * 100 / totalSize);
                }

                Integer proValue = mProgress.get(path);
                // An unchanged integer percentage returns early, so many byte-level updates within
                // the same percent produce only one JS call.
                if (proValue == null || proValue != progress) {
                    mProgress.put(path, progress);
                } else {
                    return;
                }

                final int finalProgress = progress;
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap param = Arguments.createMap();
                        param.putString("path", path);
                        param.putInt("progress", finalProgress);
                        // Progress goes through the ProgressCallback JS module registered by the
                        // package, not through the event emitter that state changes use.
                        getReactApplicationContext().getJSModule(ProgressCallback.class).putProgress(param);
                    }
                });
            }

            @Override
            public void onError(String path, int code, String msg) {
                // Errors are only logged here; no event is sent to JS from this callback.
                Logger.error("rhinosdk", "transfare manager error: " + msg);
            }
        };
        TransferService.getInstance().addObserver(mTransferObserver);
    }

    final void sendEvent(String eventName, WritableMap params) {
        // Emits through RCTNativeAppEventEmitter, so JS listeners subscribe by event name, such as
        // "stateChange" or "uploadCountIncrease".
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregisters the observer added in initialize, so the service stops calling into a
        // destroyed React context.
        TransferService.getInstance().removeObserver(mTransferObserver);
    }

    /**
     * A non-empty sNotifyPath takes precedence and is matched as a prefix. Otherwise an sXmGid of
     * -1 accepts every path, and any other id requires the prefix "/group/<id>/": 42 accepts
     * "/group/42/a.txt" but not "/group/420/a.txt". The indexOf(...) == 0 checks are prefix tests.
     */
    public static boolean isFileInCurrentGroup(String filePath) {
        if (!TextUtils.isEmpty(sNotifyPath)) {
            return filePath.indexOf(sNotifyPath) == 0;
        }
        if (sXmGid == -1) {
            return true;
        }
        String path = "/group/" + sXmGid + "/";

        return filePath.indexOf(path) == 0;
    }
}

/*
 * Keeps transfer state from the transfer client in local storage. The singleton registers a
 * listener: on each status change it fetches that transfer's context, passes it to
 * TransferManagerModule, and saves contexts of type 1. Loads, saves and removes all run on one
 * task executor, off the caller's thread and one job at a time in call order.
 */
package unnamed;

import com.melsafen.react.TransferManagerModule;
import com.meituan.rhino.sdk.TransferClient;
import com.meituan.rhino.sdk.TransferContext;
import com.meituan.rhino.sdk.TransferListener;

public class TransferManager {

    private static TransferManager getInstance;
    private TransferListener listener;
    final TransferStorage storage;
    private final TaskExecutor executor;

    private TransferManager() {
        this.listener = new TransferListener() {
            @Override
            public void onStatusChanged(String s, int i) {
                TransferContext tc = TransferClient.getInstance().getTransferContext(s);
                TransferManagerModule.putTransferContext(s, tc);
                // The module receives the context even when it is null; only a non-null context of
                // type 1 is stored.
                if (tc != null && tc.getType() == 1) {
                    save(tc);
                }
            }

            @Override
            public void onProgress(String s, double transferredBytes, double totalBytes) {

            }

            @Override
            public void onError(String s, int i, String s1) {

            }
        };
        this.storage = new TransferStorage();
        this.executor = new TaskExecutor();
        // Registration comes last, so a status change delivered straight away already finds
        // storage and executor set for save.
        TransferClient.getInstance().registerListener(this.listener);
    }

    public static TransferManager getInstance() {
        if (getInstance == null)
            synchronized (TransferManager.class) {
                if (getInstance == null)
                    getInstance = new TransferManager();
            }
        return getInstance;
    }

    /**
     * The callback receives the stored context, or null when none matches, on the executor thread
     * rather than the caller's.
     */
    public void load(final String serverPath, final TaskCallback<TransferContext> callback) {
        executor.execute(new Task() {
            @Override
            public Object call() {
                return storage.query(serverPath);
            }
        }, callback);
    }

    public void remove(final String serverPath) {
        executor.execute(new Task() {
            @Override
            public Object call() {
                // If nothing is stored for the path, delete receives null and only logs.
                TransferContext tc = storage.query(serverPath);
                storage.delete(tc);
                return null;
            }
        }, null);
    }

    public void save(final TransferContext tc) {
        executor.execute(new Task() {
            @Override
            public Object call() {
                storage.insert(tc);
                return null;
            }
        }, null);
    }

}

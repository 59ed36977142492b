package unnamed;

import java.util.ArrayList;

/**
 * Stores the read stamps that another device of the user reported and marks the messages they
 * cover read, as SyncReadStateTask does, without telling a listener.
 */
public class SyncStampTask implements Runnable {
    private final ArrayList<IMSyncReadItem> items;

    public SyncStampTask(ArrayList<IMSyncReadItem> items) {
        this.items = items;
    }

    @Override
    public void run() {
        SyncReadStateTask.applyStamps(items);
    }
}

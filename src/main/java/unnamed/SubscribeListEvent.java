package unnamed;

import java.util.ArrayList;

/**
 * Replaces the stored public accounts of type 2 with the list the server sent, and keeps the
 * list version for the next incremental pull.
 */
public class SubscribeListEvent implements Runnable {
    private final String version;
    private final ArrayList<PubCacheEntry> pubs;

    public SubscribeListEvent(PubMgr pubMgr, String version, ArrayList<PubCacheEntry> pubs) {
        this.version = version;
        this.pubs = pubs;
    }

    @Override
    public void run() {
        PubSubscribeTable table = PubDBService.getInstance().getCacheDao();
        if (table == null) {
            return;
        }
        table.replaceList(pubs, 2);
        PubPrefs.commit(PubPrefs.getInstance().editString("subscribe_list_version", version));
    }
}

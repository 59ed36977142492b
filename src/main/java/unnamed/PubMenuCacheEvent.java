package unnamed;

/**
 * Stores the menu JSON of a public account and hands the parsed menus to the client listener.
 */
public class PubMenuCacheEvent implements Runnable {
    private final PubMgr pubMgr;
    private final long pub;
    private final String json;

    public PubMenuCacheEvent(PubMgr pubMgr, long pub, String json) {
        this.pubMgr = pubMgr;
        this.pub = pub;
        this.json = json;
    }

    @Override
    public void run() {
        PubMenuTable table = PubDBService.getInstance().getPayloadDao();
        if (table == null) {
            pubMgr.getPubOpMgr().postPubMenu(1, pub, null);
            return;
        }
        table.addMenu(pub, json);
        pubMgr.getPubOpMgr().postPubMenu(0, pub, table.getMenu(pub));
    }
}

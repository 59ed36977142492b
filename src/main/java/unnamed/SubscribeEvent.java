package unnamed;

/**
 * Records a newly followed public account (type 2) or added system account (type 1) in the stored
 * list, before the list itself is pulled again.
 */
public class SubscribeEvent implements Runnable {
    private final long pub;
    private final int type;

    public SubscribeEvent(long pub, int type) {
        this.pub = pub;
        this.type = type;
    }

    @Override
    public void run() {
        PubSubscribeTable table = PubDBService.getInstance().getCacheDao();
        if (table == null) {
            return;
        }
        PubCacheEntry entry = table.getSubscribe(pub);
        if (entry == null) {
            entry = new PubCacheEntry();
            entry.timestamp = pub;
        }
        entry.kind = type;
        table.addSubscribe(entry);
    }
}

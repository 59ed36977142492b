package unnamed;

/**
 * Stores whether a system account is kept (starred) in the list.
 */
public class SubscribeFlagEvent implements Runnable {
    private final long pub;
    private final boolean flag;

    public SubscribeFlagEvent(long pub, boolean flag) {
        this.pub = pub;
        this.flag = flag;
    }

    @Override
    public void run() {
        PubSubscribeTable table = PubDBService.getInstance().getCacheDao();
        if (table == null) {
            return;
        }
        PubCacheEntry entry = table.getSubscribe(pub);
        if (entry != null) {
            entry.size = flag ? 1 : 0;
            table.addSubscribe(entry);
        }
    }
}

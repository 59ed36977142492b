package unnamed;

/**
 * Drops an unfollowed public account from the stored list.
 */
public class UnsubscribeEvent implements Runnable {
    private final long pub;

    public UnsubscribeEvent(long pub) {
        this.pub = pub;
    }

    @Override
    public void run() {
        PubSubscribeTable table = PubDBService.getInstance().getCacheDao();
        if (table != null) {
            table.unsubscribe(pub);
        }
    }
}

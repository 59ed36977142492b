package unnamed;

/**
 * Tells the client listener the outcome of a public-account info query; runs on the IM event bus
 * after the info, if any, has been stored.
 */
public class PubInfoResultEvent implements Runnable {
    private final PubMgr pubMgr;
    private final int rescode;
    private final long pub;
    private final PubInfoItem info;

    public PubInfoResultEvent(PubMgr pubMgr, int rescode, long pub, PubInfoItem info) {
        this.pubMgr = pubMgr;
        this.rescode = rescode;
        this.pub = pub;
        this.info = info;
    }

    @Override
    public void run() {
        pubMgr.getClient().getListener().onPubInfo(rescode, pub, info);
    }
}

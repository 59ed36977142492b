package unnamed;

/**
 * Stores a public account's info that the server sent, and its name for the local search; runs on
 * the IM event bus.
 */
public class PubInfoEvent implements Runnable {
    private final PubInfoItem info;

    public PubInfoEvent(PubInfoItem info) {
        this.info = info;
    }

    @Override
    public void run() {
        PubInfoTable table = PubDBService.getInstance().getPubInfoDao();
        if (table == null) {
            return;
        }
        table.addPubInfo(info);
        PubInfoLocalSearchTable search = PubDBService.getInstance().getSearchDao();
        if (search != null && info.name != null) {
            search.insertSearchContent(info.pubId, PinyinUtils.toPinyinWithSpaces(info.name));
        }
    }
}

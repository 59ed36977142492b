package unnamed;

/**
 * Run a minute after the database opens: drops the one-to-one and group messages older than 90
 * days from their tables.
 */
public class CacheTrimTask implements Runnable {

    @Override
    public void run() {
        ImDBService service = ImDBService.getInstance();
        if (service == null) {
            return;
        }
        service.getMsgStore().clearOldMsgs();
        service.getGroupMsgCache().clearOldMsgs();
    }
}

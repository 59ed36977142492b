package unnamed;

import java.util.ArrayList;

/**
 * Flushes the read sync: builds one read-sync request from the stored read items and sends it only when the session is
 * logged in.
 */
class SyncReadTask implements Runnable {
    final  ImClient core;

    SyncReadTask(ImClient core) {
        this.core = core;
    }

    @Override
    public void run() {
        ArrayList<IMSyncReadItem> list = ImDBService.getInstance().getSyncReadTable().getAllSyncItems();
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList<PimSyncReadItem> sync = new ArrayList();
        for (IMSyncReadItem item : list) {
            // Only items with a nonzero local stamp that is not behind the remote stamp are
            // candidates.
            if (item.rstamp <= item.lstamp && item.lstamp != 0) {
                long lstamp = ChatService.getInstance().getSyncStamp(item.chatId, item.chatType, item.peerAppid);
                // Items the saved sync stamp already covers are skipped. A zero sync stamp means
                // nothing has been synced for that chat yet, so the item goes out.
                if (lstamp == 0 || item.lstamp > lstamp) {
                    PimSyncReadItem si = new PimSyncReadItem();
                    si.setAppId(core.getAppInfo().getSession().getPort());
                    si.setChatId(item.chatId);
                    si.setType((byte) item.chatType);
                    si.setPeerAppId(item.peerAppid);
                    si.setStamp(item.lstamp);
                    sync.add(si);
                }
            }
        }
        if (sync.isEmpty()) {
            return;
        }
        PimSyncRead syncRead = new PimSyncRead();
        syncRead.setAppId(core.getAppInfo().getSession().getPort());
        syncRead.setDeviceType((byte) 1);
        syncRead.setUid(core.getMyUid());

        int size = sync.size();
        byte[][] syncItems = new byte[size][];
        for (int i = 0; i < size; ++i) {
            syncItems[i] = sync.get(i).marshall();
        }
        syncRead.setSyncReadItems(syncItems);
        // state 4 means the session is logged in
        if (core.getAppInfo().getSession().getState() != 4) {
            ImLog.error("IMMgr.syncRead, had not logined");
            return;
        }
        ImLog.debug("SyncReadTask.run.sendTransUp:PIMSyncRead=" + syncRead.toString());
        byte[] buff = syncRead.marshall();
        // The marshalled buffer goes to the server (uri 401) and is then applied locally as sync
        // data op 0, so the chat sync stamps advance at once.
        core.sendRaw(buff);
        core.onSyncData(0, buff);

    }
}

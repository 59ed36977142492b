/*
 * Loads stored read positions, keeps those newer than what the owner already knows, and packs them
 * into one read-sync packet. The packet is sent only while the connection state is logged in, and
 * the same marshalled bytes are then handed to the owner's push handler.
 */
package unnamed;

import java.util.ArrayList;

class PubSyncReadTask implements Runnable {

	PubSyncReadTask(PubMgr mgr) {
		owner = mgr;
	}

	@Override
	public void run() {
		ArrayList<PubSyncReadItem> pullItems;
		pullItems = PubDBService.getInstance().getSyncReadDao().loadSyncItems();
		if( pullItems == null || pullItems.isEmpty() ) {
			return;
		}

		ArrayList<SyncReadItem> reads = new ArrayList<SyncReadItem>();
		for( PubSyncReadItem item : pullItems ) {
			// Skips items whose remote stamp is ahead of the local one, or that have no local
			// stamp.
			if( item.rstamp > item.lstamp || item.lstamp == 0 ) {
				continue;
			}

			long stamp = owner.getSyncStamp(item.chatId, item.peerUid, item.chatType);
			// A known stamp of zero means none is recorded, so the item is kept; otherwise lstamp
			// must exceed it, e.g. lstamp 50 with known stamp 50 is skipped.
			if( stamp != 0 && item.lstamp <= stamp ) {
				continue;
			}

			SyncReadItem rpkg = new SyncReadItem();
			rpkg.setAppId(owner.getClient().getHub().getPort());
			rpkg.setChatId(item.chatId);
			// Chat type 1 maps to packet type 2; every other chat type maps to 1.
			if( item.chatType == 1 ) {
				rpkg.setType( (byte)2 );
			}
			else {
				rpkg.setType( (byte)1 );
			}
			rpkg.setPeerUid(item.peerUid);
			rpkg.setPeerAppId( (short)0 );
			rpkg.setStamp( item.lstamp );

			reads.add(rpkg);
			
			PubLog.info("PubMgr.SyncReadTask.run, sync read="+rpkg.toString());

		}

		pullItems.clear();

		if( reads.isEmpty() ) {
			return;
		}

		SyncRead pkg = new SyncRead();

		pkg.setAppId(owner.getClient().getHub().getPort());
		pkg.setDeviceType( (byte)1 );
		pkg.setUid(owner.getPubUid());
		
		int size = reads.size();
		byte[][] items = new byte[size][];
		for(int i=0; i<size; i++) {
			SyncReadItem rpkg = reads.get(i);
			items[i] = rpkg.marshall();
		}
		pkg.setSyncReadItems(items);

		// 4 = logged in
		if( owner.getClient().getHub().getState() != 4 ) {
			PubLog.debug("PubMgr.syncRead, had not logined");
			return;
		}

		byte[] payload = pkg.marshall();
		owner.sendProto((short)410, LoginSession.getInstance().getUid(), payload);

		// Called only after the send, with the same bytes, so the owner's own state takes in these
		// reads too.
		owner.onSyncReadPush(payload);
	}

	private final PubMgr owner;
}

package unnamed;

class PubSyncRecord {

	public long pubUid;
	public long peerUid;
	public int unreadCount;
	public PubMsgInfo lastMsg;

	/**
	 * One chat of a public account: its latest message and unread count. Starts empty.
	 */
	PubSyncRecord(PubMgr owner) {
		this.owner = owner;
		pubUid = 0;
		peerUid = 0;
		unreadCount = 0;
		lastMsg = null;
	}

	final PubMgr owner;
}

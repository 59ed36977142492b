package unnamed;

class PubSyncRecord {

	public long startTime;
	public long endTime;
	public int retryCount;
	public PubMsgInfo pendingInfo;

	/**
	 * Starts with zero times, no retries and no pending message.
	 */
	PubSyncRecord(PubMgr owner) {
		this.owner = owner;
		startTime = 0;
		endTime = 0;
		retryCount = 0;
		pendingInfo = null;
	}

	final PubMgr owner;
}

/*
 * Writes one roster item to the local roster table and reports 0 through notifyRosterItem, or 1
 * when the item is null or the table is unavailable.
 */
package unnamed;

public class BuddySaveTask implements Runnable {

	private UInfoManager listener = null;
	private RosterItem buddy = null;

	public BuddySaveTask(UInfoManager listener, RosterItem buddy) {
		this.listener = listener;
		this.buddy = buddy;
	}

	public void run(){

		if (buddy == null){
			listener.notifyRosterItem(1, buddy);
			return;
		}

		RosterTable roster = UserDBService.getInstance().getRosterTable();
		if (roster == null){
			listener.notifyRosterItem(1,buddy);
			return;
		}

		roster.addRosterItem(buddy);
		listener.notifyRosterItem(0, buddy);
	}

}

/*
 * Deletes one friend from the local roster, reports code 0 through notifyDeleteBuddy, then runs
 * the optional callback. A uin of 0 skips all three, the notification included.
 */
package unnamed;

public class UinfoRemoveTask implements Runnable{

	private UInfoManager listener = null;
	private long uin;
	private Runnable callback;

	public UinfoRemoveTask(UInfoManager listener, long uin, Runnable callback){
		this.listener = listener;
		this.uin = uin;
		this.callback = callback;
	}
	public void run() {

		if (uin != 0){
			RosterTable roster = UserDBService.getInstance().getRosterTable();
			if (roster != null){
				roster.deleteRosterItem(uin);
			}
			listener.notifyDeleteBuddy(0, uin);
			if (callback != null) {
				callback.run();
			}
		}
	}

}

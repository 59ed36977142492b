/*
 * Saves one user profile to the local table, stores the pinyin form of its nickname as search
 * text, then runs the optional callback. A null profile or a missing table returns early, and the
 * callback does not run then.
 */
package unnamed;

public class UInfoSaveTask implements Runnable {

	private UInfoManager listener = null;
	private UInfoItem uinfo = null;
	private Runnable callback;

	public UInfoSaveTask(UInfoManager listener, UInfoItem uinfo, Runnable callback){
		this.listener = listener;
		this.uinfo = uinfo;
		this.callback = callback;
	}

	public void run()
	{
		if (uinfo == null){
			return;
		}
		else if (UserDBService.getInstance().getUInfoTable() == null){
			return;
		}
		UserDBService.getInstance().getUInfoTable().addInfo(uinfo);
		UInfoSearchTable db = UserDBService.getInstance().getLocalSearchTable();
		if (db != null){
			db.saveSearchContent(uinfo.uid, PinyinUtils.toPinyinWithSpaces(uinfo.nick));
		}
		if (callback != null) {
			callback.run();
		}
	}
}

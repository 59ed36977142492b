/*
 * Records a push channel name against the current user in the local user-info table, then reports
 * the extras map through notifyExtendInfo with code 0. A null name or missing table skips only the
 * write; a null manager skips everything.
 */
package unnamed;

import java.util.Map;

public class ExtraDataSaveTask implements Runnable {

	private UInfoManager listener = null;
	private String name;
	private Map<String, Object> extras;

	public ExtraDataSaveTask(UInfoManager listener,Map<String, Object> extras , String pushChannelName){
		this.listener = listener;
		this.name = pushChannelName;
		this.extras = extras;
	}

	public void run()
	{
		if (listener == null){
			return;
		}
		if (this.name != null ){
			UInfoTable dbTable =UserDBService.getInstance().getUInfoTable();
			if (dbTable != null){
				dbTable.updateExtendInfo(listener.getUid(), name);
			}
		}
		listener.notifyExtendInfo(0,extras);
	}
}

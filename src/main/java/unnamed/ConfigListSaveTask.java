/*
 * Replaces the whole local config table with a fetched list, re-reads every stored config for
 * notifyQueryConfigRes with code 0, then records the list's version under the uconf_version
 * preference. When the list is null or the table is missing, nothing is written, no callback runs
 * and the version is not stored.
 */
package unnamed;

import java.util.ArrayList;

public class ConfigListSaveTask implements Runnable {

	private UInfoManager listener = null;
	private ArrayList<UConfigItem> configs = null;
	private String version = null;

	public ConfigListSaveTask(UInfoManager listener, String version, ArrayList<UConfigItem> configs){
		this.listener = listener;
		this.configs = configs;
		this.version = version;
	}

	public void run(){

		if (this.configs != null && (UserDBService.getInstance().getConfigTable()) != null)
		{
			UserDBService.getInstance().getConfigTable().replaceConfigs(configs);
			ArrayList<UConfigItem> lst =UserDBService.getInstance().getConfigTable().getAllConfigs();
			listener.notifyQueryConfigRes(0, lst);
			UPreferences.commitEditor(UPreferences.getInstance().putString("uconf_version", version));
		}
	}
}

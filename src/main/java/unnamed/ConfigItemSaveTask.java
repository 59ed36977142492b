/*
 * Stores one config item locally and announces it through notifyUInfoChanged with code 0. A null
 * or empty firstKey makes it return without writing or notifying. A missing config table skips the
 * write but still notifies.
 */
package unnamed;

import android.text.TextUtils;

public class ConfigItemSaveTask implements Runnable {

	private UInfoManager listener = null;
	private UConfigItem config = null;

	public ConfigItemSaveTask(UInfoManager listener, UConfigItem config){
		this.listener = listener;
		this.config = config;
	}

	public void run()
	{
		if (config.firstKey == null || TextUtils.isEmpty(config.firstKey)){
			return;
		}
		if (UserDBService.getInstance().getConfigTable() != null){
			UserDBService.getInstance().getConfigTable().addConfig(config);
		}

		listener.notifyUInfoChanged(0, config.firstKey,config.secondKey, config.value);
	}
}

/*
 * Persists a batch of fetched user profiles, refreshes the local search index for them, and
 * reports the map through notifyUInfos with the caller's refresh flag. Each profile is compared
 * with its stored row before the batch overwrites the table, so only changed nicknames get new
 * search text, and status 3 entries lose theirs. A null map or a missing user-info table returns
 * without a callback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UInfoQueryTask implements Runnable {

	private UInfoManager listener = null;
	private HashMap<Long, UInfoItem> uinfos = null;
	private boolean refresh;

	public UInfoQueryTask(UInfoManager listener, HashMap<Long, UInfoItem> uinfos,boolean refresh){
		this.listener = listener;
		this.uinfos = uinfos;
		this.refresh = refresh;
	}

	public void run()
	{
		if (uinfos == null)
		{
			SdkLog.info("DBQueryUInfoTask.run,uinfos = null");
			return;
		}
		UInfoTable dbTable = UserDBService.getInstance().getUInfoTable();
		if (dbTable == null)
		{
			SdkLog.info("DBQueryUInfoTask.run,DBService.UInfoTable = null");
			return;
		}
		UInfoSearchTable localDB = UserDBService.getInstance().getLocalSearchTable();
		if (localDB != null){
			HashMap<Long, String> searchContents = new HashMap<Long, String>();
			Set<Map.Entry<Long, UInfoItem>> set = uinfos.entrySet();
			Iterator<Map.Entry<Long, UInfoItem>> it = set.iterator();
			while(it.hasNext()){
				Map.Entry<Long, UInfoItem> en = it.next();
				long uin = en.getKey();
				UInfoItem item = en.getValue();
				if (item == null){
					continue;
				}
				if (item.status == 3){
					localDB.removeSearchContent(uin);
					continue;
				}
				// Reads the stored row before addInfos below writes the batch, so the comparison
				// is against the previous data.
				UInfoItem local =dbTable.getInfo(item.uid);
				boolean nickDiff = item.isNickDifferent(local);
				if (nickDiff){
					// search text: pinyin of the nick plus the passport part before "@"
					String passport = "";
					if (!TextUtils.isEmpty(item.passport)){
						// lastIndexOf keeps everything before the final "@", e.g. "a@b@c" gives
						// "a@b"; a passport without "@" is used whole.
						passport = item.passport.contains("@") ? item.passport.substring(0, item.passport.lastIndexOf("@")) : item.passport;
					}
					passport = PinyinUtils.toPinyinWithSpaces(item.nick) + " " + passport;
					searchContents.put(uin, passport);
				}

			}
			localDB.saveSearchContents(searchContents);
		}
		// Status 3 profiles are still written here; only their search text was removed.
		dbTable.addInfos(this.uinfos.values());

		listener.notifyUInfos(0, this.uinfos, this.refresh);
		return;
	}
}

/*
 * Stores a batch of group infos keyed by group id, first keeping the local search table in step:
 * groups with status 3 are removed from it, and groups whose name differs from the stored copy get
 * a pinyin entry. The comparison reads the stored rows before addGInfos overwrites them, so the
 * search update has to run first.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AddGroupInfoTask implements Runnable
{
	private HashMap<Long, GroupInfoItem>	groupInfos	= null;

	public AddGroupInfoTask(HashMap<Long, GroupInfoItem> infos)
	{
		// The map is copied, so later changes to the caller's map do not reach the task.
		groupInfos = new HashMap<Long, GroupInfoItem>(infos);
	}

	@Override
	public void run()
	{
		if (groupInfos == null)
		{
			ImLog.debug("DBAddGInfoTask.run,mGInfos = null");
		}
		else if (ImDBService.getInstance().getGInfoTable() == null)
		{
			ImLog.debug("DBAddGInfoTask.run,GInfoTable = null");
		}
		else
		{
			GInfoLocalSearchTable searchTable = ImDBService.getInstance().getGInfoLocalSearchTable();
			HashMap<Long, String> upgroups = new HashMap<Long, String>();
			if (searchTable != null)
			{
				for (Map.Entry<Long, GroupInfoItem> entry : groupInfos
						.entrySet())
				{
					long gid = entry.getKey();
					GroupInfoItem gi = entry.getValue();

					if (gi == null)
					{
						continue;
					}

					if (gi.status == 3)
					{
						searchTable.remove(gid);
					}
					else
					{
						GroupInfoItem ogi = ImDBService.getInstance().getGInfoTable()
								.getGInfo(gid);
						if (gi.isNameChanged(ogi))
						{
							upgroups.put(gid, PinyinUtils.toPinyinWithSpaces(gi.name));
						}
					}
				}
				// Called even when no name changed, in which case the map is empty.
				searchTable.updateBatch(upgroups);
			}

			ImDBService.getInstance().getGInfoTable().addGInfos(groupInfos.values());
		}
	}
}

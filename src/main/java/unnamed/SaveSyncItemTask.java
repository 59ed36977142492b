/*
 * Runs one addSyncItem call for a read-stamp item, and does nothing when the item is null or the
 * sync read table is missing.
 */
package unnamed;

public class SaveSyncItemTask implements Runnable
{
	private IMSyncReadItem	syncItem	= null;

	public SaveSyncItemTask(IMSyncReadItem item)
	{
		this.syncItem = item;
	}

	@Override
	public void run()
	{
		if (syncItem != null
				&& ImDBService.getInstance().getSyncReadTable() != null)
		{
			ImDBService.getInstance().getSyncReadTable().addSyncItem(syncItem);
		}
	}
}

/*
 * Deletes a batch of roster entries by uid when run. A null or empty list, or a missing roster
 * table, makes it return without touching storage.
 */
package unnamed;

import java.util.ArrayList;

/** 
 * 批量删除联系人
 */
public class DBBatchDeleteBuddyTask implements Runnable
{
    private UInfoManager owner = null;
    private ArrayList<Long> uids = null;
    
    public DBBatchDeleteBuddyTask(UInfoManager owner, ArrayList<Long> list)
    {
        this.owner = owner;
        this.uids     = list;
    }

    @Override
    public void run()
    {
        if ((null == uids) || uids.isEmpty())
        {
            return;
        }
        
        RosterTable table = UserDBService.getInstance().getRosterTable();
        if (null == table) {
            SdkLog.error("DBBatchDeleteBuddyTask.run, table==null.");
            return;
        }
        // The whole list is handed over in one call rather than deleted item by item here.
        table.deleteRosterItems(uids);
    }
}

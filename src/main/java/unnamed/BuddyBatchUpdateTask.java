/*
 * Marks every given roster item with the all-categories kind value, then stores the whole batch
 * through the roster table when run.
 */
package unnamed;

import java.util.ArrayList;

/** 
 * 批量写入联系人到本地数据库
 */
public class BuddyBatchUpdateTask implements Runnable
{
    private UInfoManager owner = null;
    private ArrayList<RosterItem> buddies = null;
    
    public BuddyBatchUpdateTask(UInfoManager owner, ArrayList<RosterItem> items)
    {
        this.owner   = owner;
        this.buddies = items;
    }

    @Override
    public void run()
    {
        if ((null == buddies) || buddies.isEmpty())
        {
            return;
        }
        
        RosterTable table = UserDBService.getInstance().getRosterTable();
        if (null != table)
        {
            // The items are changed in place, so the caller's objects also carry kind 4095 after
            // the write. When the table is missing, nothing is marked or written.
            for (RosterItem rit : buddies)
            {
                // 设置全部类别标志位
                rit.kind = 4095;
            }
            
            table.addRosterItems(buddies);
        }
    }
}

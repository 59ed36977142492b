/*
 * Stores one roster entry built from a uid and a status, then runs the optional callback.
 */
package unnamed;

/** 
 * 添加联系人到好友
 */
public class DBAddBuddyTask implements Runnable
{
    private UInfoManager owner = null;
    private long uid;
    private RosterStatus group;
    private Runnable callback;
    
    public DBAddBuddyTask(UInfoManager owner, long uid, RosterStatus group, Runnable callback)
    {
        this.owner = owner;
        this.uid     = uid;
        this.group    = group;
        this.callback  = callback;
    }

    @Override
    public void run()
    {
        // A uid of 0 is ignored, and the callback is skipped as well.
        if (0 == uid)
        {
            return;
        }
        
        RosterTable rosterTable = UserDBService.getInstance().getRosterTable();
        // Without a table the task logs and returns before the callback, so callers can't count on
        // the callback firing.
        if (null == rosterTable) {
            SdkLog.error("DBAddBuddyTask.run, table==null.");
            return;
        }

        RosterItem rosterItem = new RosterItem();
        rosterItem.uid = uid;
        rosterItem.status = group;
        rosterTable.addRosterItem(rosterItem);
        
        if (null != callback)
        {
            callback.run();
        }
    }
}

/*
 * Trims the local user-info table only once it holds more than 1000 rows. At exactly 1000 rows, or
 * when the table is missing, nothing is removed.
 */
package unnamed;

/** 
 * 清理联系人历史数据
 */
public class ClearOldDataTask implements Runnable
{
    public ClearOldDataTask() {
        
    }
    
    @Override
    public void run()
    {
        UInfoTable uInfoTable = UserDBService.getInstance().getUInfoTable();
        if (uInfoTable != null) {
            int rawCount = uInfoTable.getDataCount();
            if (rawCount > 1000) {
                uInfoTable.clearOldDatas();
            }
        }
    }
}

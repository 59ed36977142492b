/*
 * Stores per-group permission flags in the gpermit table as a permit name with a value of 1 or 0,
 * and reads them back into a name-to-flag map. Methods are synchronized, and they do nothing, or
 * return null, when the database is closed or the group id is 0.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Set;

public class GroupPermitTable {
    final ImDBService manager;

    public GroupPermitTable(ImDBService manager) {
        this.manager = manager;
    }

    public void reset()
    {
    }

    /**
     * Writes one row per entry using insert rather than replace. No transaction is used, so an
     * exception ends the loop, is logged at debug level, and leaves the rows already inserted.
     */
    public synchronized void setGPermits(long gid,HashMap<String,Boolean> gpermits) {
        if ((this.manager.db == null) || (!this.manager.db.isOpen())) {
            return;
        }

        if (gid == 0L || gpermits == null || gpermits.size() == 0)
            return;
        try {
            Set<String> sets = gpermits.keySet();
            for(String permit:sets)
            {
                ContentValues cv = new ContentValues();
                cv.put("gid", gid);
                cv.put("permit", permit);
                // The double negation unboxes the map value into a plain true or false before it
                // becomes 1 or 0.
                Boolean  value = !(!(gpermits.get(permit) ));
                cv.put("value", value ? 1 : 0);
                this.manager.db.insert("gpermit", null, cv);
            }

        } catch (Exception e) {
            ImLog.debug(("DBService.GPermitTable.setGPermits," + "ex=" + e.getMessage()));
        }
    }

    /**
     * Returns null both when there are no rows and on error, never an empty map. A stored value
     * counts as true only when it is exactly 1.
     */
    public synchronized HashMap<String, Boolean> getGPermits(long gid) {

        if ((this.manager.db == null) || (!this.manager.db.isOpen()) || (gid == 0L)) {
            return null;
        }
        HashMap<String, Boolean> ss  = null;
        Cursor cursor = this.manager.db.query("gpermit",null,"gid = ?",new String []{Long.toString(gid)},null,null,null);

        if (cursor == null) {
            ImLog.error("DBService.GPermitTable..getGPermits, cursor == null for table msg_read_sync");
        }else if (cursor.getCount() == 0) {
            ImLog.error("DBService.GPermitTable..getGPermits, rows==0");
            cursor.close();
        } else {
            cursor.moveToFirst();

            int col_gid = cursor.getColumnIndex("gid");
            int col_permit = cursor.getColumnIndex("permit");
            int col_value  = cursor.getColumnIndex("value");


            // A missing gid column is treated as an unreadable result and yields null.
            if (col_gid < 0) {
                ImLog.error("DBService.GPermitTable..getGPermits, col_gid = " + col_gid);
                cursor.close();
            } else {
                ss = new HashMap<String , Boolean>();
                do
                {
                    String s = cursor.getString(col_permit);
                    Boolean value = cursor.getInt(col_value) == 1;
                    ss.put(s,value);
                }while (cursor.moveToNext());

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ss;
    }
    public synchronized void deleteGPermits(long gid) {

        if ((this.manager.db == null) || (!this.manager.db.isOpen()) || (gid == 0L)) {
            return;
        }
        try {
            this.manager.db.delete("gpermit", "gid=?", new String[]{Long.toString(gid)});

        }  catch (Exception e) {
            ImLog.error("DBService.GPermitTable.deleteGPermits, ex=" + e.getMessage());
        }
    }

}

/*
 * Serializable record of one room booking entry, with its start, end and creation times, creator
 * details, room, status fields and a selection flag.
 */
package unnamed;

import java.io.Serializable;

public class BookEntry implements Serializable {
    public String           appClientId;
    public String           checkedBy;
    public long             createTime;
    public String           creator;
    public String           creatorName;
    public String           endBy;
    public int              endStatus;
    public long             endTime;
    public long             entryId;
    public String           firstDeptName;
    /**
     * isSeize is an int here, while BookEntryResult keeps a boolean of the same name.
     */
    public int              isSeize;
    public boolean          isSelected;
    public String           mobile;
    public long             roomId;
    public long             startTime;
    public int              status;
    public String			    title;
}

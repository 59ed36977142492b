/*
 * Carries one roster entry in public fields that default to zero or null; status is a RosterStatus
 * left null by default, and toString prints every field except kind.
 */
package unnamed;

/**
 * VO in-memory object for a roster item
 */
public class RosterItem {
    public int kind = 0;
    public long uid = 0l;
    public String nick = null;
    public String remark = null;
    public int star = 0;
    public RosterStatus status;
    public String jsonExt = null;


    @Override
    public String toString() {
        return "RosterItem{" +
                "uid=" + uid +
                ", nick='" + nick + '\'' +
                ", remark='" + remark + '\'' +
                ", star=" + star +
                ", status=" + status +
                ", jsonExt='" + jsonExt + '\'' +
                '}';
    }
}

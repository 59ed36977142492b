/*
 * Mutable entry of a joined-group list holding the group id, join time, type and name, with a
 * readable toString.
 */
package unnamed;

public class GroupListItem {
    public long gid = 0; // 群id
    public long jts = 0; // 群加入时间
    public short type = 0; // 群类型
    public String name; // 群名称

    public GroupListItem() {
    }

    @Override
    public String toString() {
        return "GListItem{" +
                "gid=" + gid +
                ", jts=" + jts +
                ", type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}

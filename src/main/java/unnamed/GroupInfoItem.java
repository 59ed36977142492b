/*
 * Mutable group-information record with a readable toString and a check for whether the group name
 * differs from an earlier copy.
 */
package unnamed;

import android.text.TextUtils;

public class GroupInfoItem {
    public long gid = 0;
    public short status = 1; // 状态
    public long cts = 0; // 创建时间
    public long uts = 0; // 群信息更新时间
    public String name = null; // 群名字
    public String avatarUrl = null; // 群头像
    public String info = null; // 群介绍
    public long queryTs = 0; // 群信息查询时间
    public int cid = 0;
    public String jsonExt = null; // 扩展字段
    public int flag = 0;

    @Override
    public String toString() {
        return "GInfoItem{" +
                "gid=" + gid +
                ", status=" + status +
                ", cts=" + cts +
                ", uts=" + uts +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", info='" + info + '\'' +
                ", queryTs=" + queryTs +
                ", jsonExt='" + jsonExt + '\'' +
                ", flag=" + flag +
                ", cid=" + cid +
                '}';
    }

    /**
     * True when there is no earlier copy or the names differ. TextUtils.equals treats two null
     * names as equal, so a null name on both sides counts as no change.
     */
    public boolean isNameChanged(GroupInfoItem old) {
        if (old == null || !TextUtils.equals(this.name, old.name)) {
            return true;
        }
        return false;
    }
}

package unnamed;

/**
 * Plain holder for one member; fields start at zero or null.
 */
public class GroupMemberItem {
    // 群成员Id
    public long memberUid = 0;

    // 加群时间
    public long joinTs = 0;

    // 成员角色
    public long role = 0;

    // 成员昵称
    public String nick = null;

    // 成员头像
    public String avatarUrl = null;
}

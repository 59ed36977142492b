package unnamed;

/**
 * id is a String whose meaning depends on type.
 */
public class ImAudioInfo {
    public String id;
    public short status; // 状态
    public short type; // 查询ID的类型
    public String avatarUrl; // 用户头像
    public String nick; // 用户昵称
}

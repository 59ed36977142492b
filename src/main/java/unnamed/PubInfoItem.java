/*
 * Mutable record of a public account's profile fields, with a one-line text form for logging.
 */
package unnamed;

/**
 * 公共号信息
 */
public class PubInfoItem{
	/** 帐号id */
	public long pubId = 0;
	/** 帐号名字 */
	public String passport = null;
	/** 头像URL */
	public String avatarUrl = null;
	/** 大头像URL */
	public String bigAvatarUrl = null;
	/** 昵称*/
	public String name = null;
	/** 描述 */
	public String description = null;
	/** 状态 */
	public short status = 0;
	/** 公共帐号类型 */
	public int type = 0;
	/** 菜单功能 */
	public int menuFeature = 0;
	public byte flags = 0;
	public int sortOrder = 0;
	/** 时间戳 */
	public long uts = 0;
	/** 扩展信息 */
	public String jsonExt = null;

    @Override
    public String toString() {
        // Lists most fields in a fixed order; flags and sortOrder are left out, and null strings
        // print as "null".
        final StringBuilder sb = new StringBuilder("PubInfoItem{");
        sb.append("pubId='").append(pubId);
        sb.append(", passport=").append(passport);
        sb.append(", avatarUrl=").append(avatarUrl);
        sb.append(", bigAvatarUrl=").append(bigAvatarUrl);
        sb.append(", name=").append(name);
        sb.append(", description=").append(description);
        sb.append(", status=").append(status);
        sb.append(", type=").append(type);
        sb.append(", menu_feature=").append(menuFeature);
        sb.append(", uts=").append(uts);
        sb.append(", json_ext=").append(jsonExt);
        sb.append('}');
        return sb.toString();
    }
}

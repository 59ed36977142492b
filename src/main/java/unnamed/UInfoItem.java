package unnamed;

import android.text.TextUtils;

/**
 * One user's info as the uinfo table and the uinfo query hold it; status 3 marks a removed user.
 */
public class UInfoItem {
    public long uid;
    public String nick;
    public String mobile;
    public String passport;
    public String sign;
    public int source;
    public long stamp;
    public String address;
    public int sex;
    public int age;
    public String avatar;
    public String avatarBig;
    public String jsonExt;
    public short status;
    public short userType;
    public int cid;

    /**
     * True when other is missing or its nick differs from this one's, so the search text needs
     * rebuilding.
     */
    public boolean isNickDifferent(UInfoItem other) {
        if (other == null) {
            return true;
        }
        return !TextUtils.equals(nick, other.nick);
    }
}

/*
 * Describes a member by uid, account, name, IM or PUB type and subtype.
 */
package unnamed;

public class MemberInfo implements MessageBody2 {
    public long uid;
    public String account;
    public String name;
    public MemberType type;
    public MemberSubtype subtype;

    public long getUid() {
        return uid;
    }



    public MemberSubtype getSubtype() {
        return subtype;
    }
}

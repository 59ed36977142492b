/*
 * Serializable holder for a contact card's uid, name, account, member type and subtype, which are
 * read and written through plain getters and setters.
 */
package com.sankuai.xmpp.message.vcard;

import java.io.Serializable;

import unnamed.MemberSubtype;
import unnamed.MemberType;

public class VcardInfo  implements Serializable {
    private long uid;
    private String name;
    private String account;
    /**
     * type and subtype are public as well as having accessors, so direct field access and the
     * getters share the same value.
     */
    public MemberType type;
    public MemberSubtype subtype;
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public MemberType getType() {
        return type;
    }

    public void setType(MemberType type) {
        this.type = type;
    }

    public MemberSubtype getSubtype() {
        return subtype;
    }

    public void setSubtype(MemberSubtype subtype) {
        this.subtype = subtype;
    }
}

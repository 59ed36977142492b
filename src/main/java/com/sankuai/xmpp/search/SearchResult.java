/*
 * Serializable holder for one search hit, with plain getters and setters for its fields. Results
 * order by sortTime with the newest first, and two results are equal when their names match.
 */
package com.sankuai.xmpp.search;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.CallDirection;
import unnamed.ChatType;

public class SearchResult implements Serializable, Comparable {
    private int type;
    private String name;
    private long count;
    private String label;
    private long lastUsed;
    private String pinyin;
    private ChatType contact;
    private CallDirection group;
    private long sortTime;
    private long createTime;

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public void setName(String name) { this.name = name; }

    public long getCount() { return count; }

    public void setCount(long count) { this.count = count; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public long getLastUsed() { return lastUsed; }

    public void setLastUsed(long lastUsed) { this.lastUsed = lastUsed; }

    public String getPinyin() { return pinyin; }

    public void setPinyin(String pinyin) { this.pinyin = pinyin; }

    public ChatType getContact() { return contact; }

    public void setContact(ChatType contact) { this.contact = contact; }

    public CallDirection getGroup() { return group; }

    public void setGroup(CallDirection group) { this.group = group; }

    public long getSortTime() { return sortTime; }

    public void setSortTime(long sortTime) { this.sortTime = sortTime; }

    public long getCreateTime() { return createTime; }

    public void setCreateTime(long createTime) { this.createTime = createTime; }

    @Override
    public int compareTo(Object object) {
        // The argument must be a SearchResult, or the cast throws ClassCastException.
        SearchResult result = (SearchResult) object;
        // Descending by sortTime: with 200 against 100 this returns -1, so the result with 200
        // sorts ahead.
        return sortTime < result.sortTime ? 1 : (sortTime == result.sortTime ? 0 : -1);
    }

    @Override
    public boolean equals(Object object) {
        // Equality looks only at name; TextUtils.equals also treats two null names as equal.
        SearchResult result = (SearchResult) object;
        return TextUtils.equals(name, result.name);
    }
}

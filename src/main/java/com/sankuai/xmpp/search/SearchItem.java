/*
 * Holds one search hit: its numeric id, name and pinyin forms, room members and the fragments to
 * highlight. The adapter deduplicates and merges hits by mainId alone.
 */
package com.sankuai.xmpp.search;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SearchItem implements Serializable {
    public long mainId;
    public String name;
    public String namePinyin;// name的拼音
    public String memberPinyin;
    public String namePinyinShorts;
    public Set<String> roomMembers;
    public long cts;
    public Set<String> matchPoints;


    /**
     * Starts with an empty set, so members can be merged into it.
     */
    public SearchItem() {
        roomMembers = new HashSet<String>(1);
    }

    /**
     * Equality is by mainId only, which is what the adapter's contains and indexOf rely on.
     */
    @Override
    public boolean equals(Object o) {
        return mainId ==
                ((SearchItem) o).mainId;
    }

    /**
     * Returns null with no members, the single member alone, or up to three members joined by '、'
     * in set iteration order. For example, {a, b, c, d} gives three names with no trailing
     * separator.
     */
    String getMemberSummary() {
        String memberSummary = null;
        if (roomMembers != null && roomMembers.size() > 0) {
            Iterator<String> it = roomMembers.iterator();
            if (roomMembers.size() == 1) {
                memberSummary = it.next();
            } else {
                StringBuilder members = new StringBuilder();
                int i = 0;
                while (it.hasNext()) {
                    ++i;
                    members.append(it.next());
                    if (i == 3) {
                        break;
                    }
                    if (it.hasNext()) {
                        members.append('、');
                    }
                }
                memberSummary = members.toString();
            }
        }
        return memberSummary;
    }
}

/*
 * Maintains and formats the list of people who mentioned the user. One method drops a peer's
 * records by account; the other sorts the list and renders a short summary label.
 */
package com.sankuai.xmpp.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.AtMeList;
import unnamed.AtMeRecord;

public class PeersAtMeUtils {
    public static void removePeerByName(AtMeList peersAtMe, String name) {
        if(null == peersAtMe) {
            return;
        }
        // Each match is removed in place, which changes the caller's list.
        for (int i = 0; i < peersAtMe.size(); i++) {
            AtMeRecord record = (AtMeRecord) peersAtMe.get(i);
            if (record.getAccount().equals(name)) {
                peersAtMe.remove(i);
                // 删除后下一项移到当前位置,需重新检查
                i--;
            }
        }
    }

    public static String formatPeersAtMe(AtMeList<AtMeRecord> peersAtMe) {
        DxLog.logForObject("PeersAtMeUtil", "getAsString peersAtMe.size() : " + peersAtMe.size());
        // Sorts the caller's list in place by AtMeRecord's natural order, and the first record
        // after sorting decides the label; an empty list makes get(0) throw.
        Collections.sort(peersAtMe);
        StringBuilder result = new StringBuilder();
        // Example: records from uids 7, 7 and 9 give a count of 2, so a first record named N that
        // is not the all-members text yields "[N等2人@你]".
        int count = countDistinctPeers(peersAtMe);
        DxLog.logForObject("PeersAtMeUtil", "getAsString count : " + count);
        AtMeRecord record = peersAtMe.get(0);
        if (record.getContent().equals("@所有人")) {
            result.append("[@所有人]");
        } else {
            result.append('[').append(record.getName());
            if (count > 1) {
                result.append("等").append(count).append("人");
            }
            result.append("@你]");
        }
        return result.toString();
    }

    private static int countDistinctPeers(AtMeList<AtMeRecord> peersAtMe) {
        Set<Long> peerSet = new HashSet<Long>();
        for (AtMeRecord record : peersAtMe) {
            peerSet.add(record.getUid());
        }
        return peerSet.size();
    }
}

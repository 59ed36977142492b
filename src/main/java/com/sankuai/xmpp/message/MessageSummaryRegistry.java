/*
 * Assigns consecutive adapter view types to message types in the order their descriptors are
 * added, with 0 for unknown types.
 */
package com.sankuai.xmpp.message;

import android.content.Context;

import java.util.LinkedHashMap;

import unnamed.ItemDescriptor;

/**
 * Index 0 is reserved. Registered descriptors take indexes from 1 in insertion order.
 */
public class MessageSummaryRegistry {

    private final LinkedHashMap<Integer, ItemDescriptor> descriptors = new LinkedHashMap<>();

    public MessageSummaryRegistry(Context context) {
    }

    public ItemDescriptor getDescriptor(Integer type) {
        return descriptors.get(type);
    }

    /**
     * A repeated type is rejected with false and the first descriptor kept.
     */
    public boolean addDescriptor(Integer type, ItemDescriptor descriptor) {
        if (descriptors.containsKey(type)) {
            return false;
        }
        descriptors.put(type, descriptor);
        return true;
    }

    public int getViewTypeCount() {
        return 1 + descriptors.size();
    }

    /**
     * Walks keys in insertion order: with types 5 then 9 added, getViewType(9) is 2,
     * getViewType(7) is 0 and getViewTypeCount() is 3.
     */
    public int getViewType(int type) {
        if (!descriptors.containsKey(type)) {
            return 0;
        }
        int index = 1;
        for (Integer id : descriptors.keySet()) {
            if (type == id) {
                break;
            }
            ++index;
        }
        return index;
    }
}

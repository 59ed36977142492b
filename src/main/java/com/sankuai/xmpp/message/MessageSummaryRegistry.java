package com.sankuai.xmpp.message;

import android.content.Context;

import java.util.LinkedHashMap;

import unnamed.ItemDescriptor;

/**
 * Index 0 is reserved. Registered panels take indexes from 1 in insertion order.
 */
public class MessageSummaryRegistry {

    private final LinkedHashMap<Integer, ItemDescriptor> panels = new LinkedHashMap<>();

    public MessageSummaryRegistry(Context context) {
    }

    public ItemDescriptor getPanel(Integer type) {
        return panels.get(type);
    }

    /**
     * A duplicate type returns false and keeps the first descriptor.
     */
    public boolean addPanel(Integer type, ItemDescriptor descriptor) {
        if (panels.containsKey(type)) {
            return false;
        }
        panels.put(type, descriptor);
        return true;
    }

    public int getViewTypeCount() {
        return 1 + panels.size();
    }

    /**
     * An unknown type gives 0. For example, after adding types 5 and 9, type 9 has index 2 and the
     * count is 3.
     */
    public int getViewType(int type) {
        if (!panels.containsKey(type)) {
            return 0;
        }
        int index = 1;
        for (Integer id : panels.keySet()) {
            if (type == id) {
                break;
            }
            ++index;
        }
        return index;
    }
}

/*
 * Keeps the registered smiley groups in two collections: an unnamed list, and a name-keyed map
 * that keeps insertion order. Adding a group stamps its index with 0 or 1, and SmileysTabHost
 * later uses that index to choose a small or big panel. getAllSmileys returns the unnamed groups
 * first, then the named ones.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.SmileyGroup;

public class SmileyManager {
    private Context context;

    private Map<String, SmileyGroup> smileysByName = new LinkedHashMap<>();
    private List<SmileyGroup> smileys = new LinkedList<>();

    public SmileyManager(Context context) {
        // Holding the application context means the manager does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void addSmiley(SmileyGroup smileyGroup) {
        // Index 0 makes SmileysTabHost show this group in a SmallSmileysPanel.
        smileyGroup.index = 0;
        smileys.add(smileyGroup);
    }

    public List<SmileyGroup> getSmileys() {
        // Returns the live list, so callers' changes affect the manager. getNamedSmileys returns a
        // copy instead.
        return smileys;
    }

    public void addNamedSmiley(String name, SmileyGroup smileyGroup) {
        // A null or empty name is ignored without error. Re-using a name replaces the group but
        // keeps its original position in the map's order.
        if (!TextUtils.isEmpty(name)) {
            // Index 1 makes SmileysTabHost show this group in a BigSmileysPanel.
            smileyGroup.index = 1;
            smileysByName.put(name, smileyGroup);
        }
    }

    public SmileyGroup getNamedSmiley(String name) {
        return smileysByName.get(name);
    }

    public List<SmileyGroup> getNamedSmileys() {
        return new ArrayList<>(smileysByName.values());
    }

    public List<SmileyGroup> getAllSmileys() {
        List<SmileyGroup> all = new LinkedList<>();

        if (!CollectionUtils.isNullOrEmpty(getSmileys())) {
            all.addAll(getSmileys());
        }

        if (!CollectionUtils.isNullOrEmpty(getNamedSmileys())) {
            all.addAll(getNamedSmileys());
        }

        return all;
    }

    public Context getContext() {
        return context;
    }
}

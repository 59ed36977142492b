/*
 * Flattens a list of ResourceGroups into one smiley source keyed by title. The constructor reads
 * each group's title, icon and optional description arrays from the owner's context resources. It
 * keeps the titles in order and maps each title to its icon id and description. getDrawable and
 * getAlternateText look titles up in that map.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ResourcePanelSource implements SmileyProvider {
    private List<String> titles;
    private Map<String, ResourcePair<Integer, String>> resources;
    private Map<String, Integer> badges;
    final ChatPanelManager owner;

    public ResourcePanelSource(ChatPanelManager manager, List<ResourceGroup> groups) {
        owner = manager;

        titles = new LinkedList<String>();
        resources = new HashMap<String, ResourcePair<Integer, String>>();
        badges = new HashMap<String, Integer>();

        // When sizeOf reports no groups, all three collections stay empty and getTexts returns
        // null.
        if (com.sankuai.xmpp.utils.CollectionUtils.sizeOf(groups) == 0) {
            return;
        }

        String[] text = null;
        String[] tip = null;
        TypedArray array = null;
        for (ResourceGroup group : groups) {
            text = manager.getContext().getResources().getStringArray(group.titlesRes);
            int count = text.length;
            // The description array is reset for each group, so a group without one never reuses
            // the previous group's tips.
            if (group.descRes > 0) {
                tip = manager.getContext().getResources().getStringArray(group.descRes);
            } else {
                tip = null;
            }
            array = manager.getContext().getResources().obtainTypedArray(group.iconsRes);
            // The title count drives the loop, so the icon and description arrays need at least
            // that many entries. A title repeated across groups is listed twice but keeps only the
            // last pair and badge.
            for (int i = 0; i < count; i++) {
                String title = text[i];
                titles.add(title);
                // getResourceId returns the default 0 when that icon entry is not a resource.
                resources.put(title, new ResourcePair<Integer, String>(owner, array.getResourceId(i, 0), tip == null ? null
                    : tip[i]));

                if (group.badge > 0) {
                    badges.put(title, group.badge);
                }
            }

            array.recycle();
        }
    }

    @Override
    public String[] getTexts() {
        // Returns null rather than an empty array when there are no titles.
        return CollectionUtils.isNullOrEmpty(titles) ? null : titles.toArray(new String[titles.size()]);
    }

    @Override
    public Drawable getDrawable(String text) {
        ResourcePair<Integer, String> pair = resources.get(text);
        return pair == null ? null : owner.getContext().getResources().getDrawable(pair.resId);
    }

    @Override
    public String getAlternateText(String text) {
        ResourcePair<Integer, String> pair = resources.get(text);
        return pair == null ? null : pair.text;
    }

    Map<String, Integer> getBadges() {
        return badges;
    }
}

/*
 * Groups contact items into alphabetical sections for a pinned-header list and renders their rows
 * and section headers. setPeers sorts the items and buckets each one by the lowercase first letter
 * of its name or that letter's pinyin. It adds flagged items a second time under a ★ section and
 * hands only the non-empty sections to the base adapter. getItemView and getSectionHeaderView then
 * read those sections back through getPeer. selectedUids, checkedUids and multiSelect are held by
 * reference and read on every row bind, so callers change selection by mutating the set and
 * calling notifyDataSetChanged.
 */
package com.sankuai.xmpp.peerlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.PinyinUtils;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ContactItem;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;
import za.co.immedia.pinnedheaderlistview.Section;

public class PeerListAdapter extends SectionedBaseAdapter {

    /**
     * Supplied by the caller; the order of this array fixes the order of the sections built in
     * setPeers.
     */
    private final String[] indexLetters;
    private List<Section> sections = new ArrayList<Section>();
    /**
     * The caller's own set, passed in at construction; the adapter only reads it to tick
     * checkboxes and never changes it.
     */
    private Set<Long> selectedUids = new HashSet<Long>();
    private boolean multiSelect = false;
    private boolean starOnly = false;
    private List<String> sectionTitles = new ArrayList<String>();
    private Context context;
    /**
     * Uids shown with the fixed checked drawable in multi-select mode instead of a toggleable
     * checkbox; stays null until setCheckedUids is called.
     */
    private HashSet<Long> checkedUids;
    private final VcardType peerType;
    private final LayoutInflater inflater;
    private VcardManager vcardController;

    public PeerListAdapter(Context context, Set<Long> selectedUids, VcardType type, String[] indexLetters, VcardManager vcardController) {
        this.selectedUids = selectedUids;
        this.context = context;
        this.peerType = type;
        this.indexLetters = indexLetters;
        inflater = LayoutInflater.from(context);
        this.vcardController = vcardController;
    }

    public void setCheckedUids(HashSet<Long> checkedUids) {
        this.checkedUids = checkedUids;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setStarOnly(boolean starOnly) {
        this.starOnly = starOnly;
    }

    /**
     * Rebuilds every section from scratch, and a null or empty list leaves none. items is sorted
     * in place, so the caller's list order changes. Set multiSelect before calling, because
     * virtual items are dropped only while it is on.
     */
    public void setPeers(List<ContactItem> items) {
        sections.clear();
        sectionTitles.clear();
        if (items != null && items.size() > 0) {
            Collections.sort(items);

            // Seeding every index letter with null makes the LinkedHashMap keep the index-bar
            // order. Keys first seen later, such as ★ or a letter missing from the array, are
            // appended after them in first-seen order.
            Map<String, List<ContactItem>> sectionMap = new LinkedHashMap<String, List<ContactItem>>();

            for (String indexString : indexLetters) {
                sectionMap.put(indexString, null);
            }
            for (ContactItem item : items) {
                if (multiSelect && item.virtual){
                    continue;
                }
                long uid = item.id;
                String itemName = item.name;
                Character firstLetter = null;
                // The first character goes through pinyin so a Chinese name files under its
                // romanized initial; a first character yielding "zhang" lands in Z. When no pinyin
                // comes back, the raw character is used.
                if (!TextUtils.isEmpty(itemName)) {
                    String[] pinyinArray = PinyinUtils.getCharPinyin(itemName.charAt(0));
                    if (pinyinArray != null && pinyinArray.length > 0 && !TextUtils.isEmpty(pinyinArray[0])) {
                        firstLetter = pinyinArray[0].charAt(0);
                    } else {
                        firstLetter = itemName.charAt(0);
                    }
                } else {
                    // With no name on the item, the user vcard's name is tried the same way. If
                    // that is missing too, firstLetter stays null and the item goes to #.
                    UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(item.id, VcardType.UTYPE));
                    if (userVcard != null && !TextUtils.isEmpty(userVcard.getName())){
                        String[] pinyinArray = PinyinUtils.getCharPinyin(userVcard.getName().charAt(0));
                        if (pinyinArray != null && pinyinArray.length > 0 && !TextUtils.isEmpty(pinyinArray[0])) {
                            firstLetter = pinyinArray[0].charAt(0);
                        } else {
                            firstLetter = userVcard.getName().charAt(0);
                        }
                    }
                }
                if (firstLetter != null) {
                    firstLetter = Character.toLowerCase(firstLetter);
                }
                // Anything outside a to z after lowercasing, such as a digit or punctuation, keys
                // as "#"; a name starting with 3 lands there.
                if (firstLetter == null ||  firstLetter < 'a' || firstLetter > 'z') {
                    firstLetter = '#';
                }
                String indexKey = firstLetter.toString().toUpperCase();
                List<ContactItem> sectionList = sectionMap.get(indexKey);
                if (sectionList == null) {
                    sectionList = new ArrayList<ContactItem>();
                    sectionMap.put(indexKey, sectionList);
                }
                sectionList.add(item);

                // Flagged items are added a second time under ★, so one contact can appear in two
                // sections.
                if (item.flagged) {
                    sectionList = sectionMap.get("★");
                    if (sectionList == null) {
                        sectionList = new ArrayList<ContactItem>();
                        sectionMap.put("★", sectionList);
                    }
                    sectionList.add(item);
                }
            }

            // Letters that got no items still map to null and are skipped, so only non-empty
            // sections get a title and a Section.
            for (String title : sectionMap.keySet()) {
                List<ContactItem> peerItems = sectionMap.get(title);
                if (peerItems != null) {
                    sectionTitles.add(title);
                    Section section = new Section(title, peerItems.size());
                    section.items.addAll(sectionMap.get(title));
                    sections.add(section);
                }
            }
        }
        // Runs even when items was empty, so the base adapter sees the cleared lists.
        setSections(sections);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public ContactItem getPeer(int group, int child) {
        ContactItem i = null;
        if (child >= 0 && sections.get(group) != null && child <= sections.get(group).items.size() - 1) {
            Object o = sections.get(group).items.get(child);
            i = o == null ? null : (ContactItem)o;
        }
        return i;
    }

    @Override
    public Object getItem(int group, int child) {
        return getPeer(group, child);
    }

    @Override
    public long getItemId(int group, int child) {
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The layout is chosen by multiSelect only when a view is first inflated; the
            // checkable layout carries the checkbox used below.
            v = inflater.inflate(multiSelect ? R.layout.list_item_checkable_peer : R.layout.list_item_peer, parent, false);
        }
        ContactItem peer = getPeer(groupPosition, childPosition);
        LinearLayout infoLayout = null;
        // The root may itself be the row layout; otherwise the row layout is looked up inside it
        // by item_layout.
        if (v instanceof LinearLayout) {
            infoLayout = (LinearLayout) v;
        } else {
            infoLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }
        // The divider is hidden under the last row of each section and shown on every other row.
        if (childPosition == sections.get(groupPosition).items.size() - 1) {
            infoLayout.findViewById(R.id.divider_line).setVisibility(View.GONE);
        } else {
            infoLayout.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
        }

        PeerInfoLayout peerInfoLayout = (PeerInfoLayout) infoLayout.findViewById(R.id.peer_info);
        // Virtual contacts are shown with PSTYPE, all others with the type given at construction.
        peerInfoLayout.setSession(peer.id, peer.virtual ? VcardType.PSTYPE : peerType);
        // The peer is kept as the view's tag, so code holding the row view can read its contact
        // back.
        v.setTag(peer);

        TextView aliasTextView = (TextView) peerInfoLayout.findViewById(R.id.alias);
        if (aliasTextView != null) {
            if (!TextUtils.isEmpty(peer.alias)) {
                aliasTextView.setVisibility(View.VISIBLE);
                aliasTextView.setText(peer.alias);
            } else {
                aliasTextView.setVisibility(View.GONE);
            }
        }
        if (multiSelect) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            // Uids in checkedUids get a fixed checked drawable, and their checked state is left
            // untouched. Every other row shows the selector drawable, checked according to
            // selectedUids.
            if (checkedUids != null && checkedUids.contains(peer.id)) {
                checkBox.setButtonDrawable(R.drawable.checkbox_checked);
            } else {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                if (selectedUids.contains(peer.id)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
        return v;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View groupView, ViewGroup parent) {
        // Recycled headers keep their previous drawable and colour, so both branches below set
        // icon, colour and text every time.
        if (groupView == null) {
            groupView = inflater.inflate(R.layout.list_group_header, null);
        }
        LinearLayout headerLayout = (LinearLayout) groupView;
        String sectionTitle = getSectionTitle(groupPosition);
        TextView textView = (TextView) headerLayout.findViewById(R.id.title_bar);
        // The ★ section gets a star icon, light grey text and a fixed label in place of its key.
        // Letter sections show their key in darker grey with no icon.
        if (TextUtils.equals(sectionTitle, "★")){
            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.star_item), null, null, null);
            textView.setTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
            textView.setText("星标联系人");
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setTextColor(Color.rgb(0x56, 0x5a, 0x5f));
            textView.setText(getSectionTitle(groupPosition));
        }
        return headerLayout;
    }

}

/*
 * Groups business contacts read from a database cursor into lettered sections for a pinned-header
 * list, and builds the row and header views for them. loadPeers is the entry point. It rebuilds
 * sections and letters from the cursor, passes the sections to the base adapter and asks the list
 * to redraw. The lookup and view methods then index into sections by section position and row
 * position. Each row view carries the contact's two ids as tags.
 */
package com.sankuai.xmpp.business;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import unnamed.BizContact;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;
import za.co.immedia.pinnedheaderlistview.Section;

public class BusinessPeerAdapter extends SectionedBaseAdapter {
    Context context;
    private final LayoutInflater inflater;
    /**
     * Section keys in display order. loadPeers seeds its map with them, so they need to be
     * uppercase strings such as "A" or "#" to match the keys it computes.
     */
    private final String[] keys;
    /**
     * sections and letters are rebuilt by every loadPeers call and cleared first, so a null or
     * empty cursor leaves no sections.
     */
    private List<Section> sections = new ArrayList<>();
    private List<String> letters = new ArrayList<>();

    public BusinessPeerAdapter(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;

        inflater = LayoutInflater.from(context);
    }

    public List<Section> getSections() {
        return sections;
    }

    public void loadPeers(Cursor cursor) {
        sections.clear();
        letters.clear();
        if (cursor != null && cursor.getCount() > 0) {
            // Seeding the map with null values fixes the order of the known keys before any row is
            // read. A computed key that is not in keys is appended after them in the order it is
            // first seen. Keys that get no rows stay null and are skipped below.
            LinkedHashMap<String, ArrayList<BizContact>> categoryLists = new LinkedHashMap<String, ArrayList<BizContact>>();
            for (String key : keys) {
                categoryLists.put(key, null);
            }
            // Rewinding to before the first row lets the loop read every row even if the cursor
            // was moved earlier.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long bizId = cursor.getLong(cursor.getColumnIndex("biz_id"));
                long bizUid = cursor.getLong(cursor.getColumnIndex("biz_uid"));
                String username = cursor.getString(cursor.getColumnIndex("biz_name"));

                // Rows whose biz_uid is -1 are logged and left out of every section.
                if (bizUid != -1) {
                    Character firstLetter = null;
                    if (!TextUtils.isEmpty(username)) {
                        // The pinyin of the first character decides the letter, so a name whose
                        // first character has pinyin starting with "z" is filed under "Z". When no
                        // pinyin comes back, the character itself is used: "3M" gives '3', which
                        // the check below turns into '#'.
                        String[] result = PinyinUtils.getCharPinyin(username.charAt(0));
                        if (result != null && result.length > 0 && !TextUtils.isEmpty(result[0])) {
                            firstLetter = result[0].charAt(0);
                        } else {
                            firstLetter = username.charAt(0);
                        }
                    }

                    // Anything outside 'a'..'z' in either case, including an empty name, is filed under '#'.
                    if (firstLetter == null || Character.toLowerCase(firstLetter) < 'a' || Character.toLowerCase(firstLetter) > 'z') {
                        firstLetter = '#';
                    }

                    long pubUid = cursor.getLong(cursor.getColumnIndex("pub_uid"));
                    BizContact contact = new BizContact();
                    contact.setBizId(bizId);
                    contact.setBizUid(bizUid);
                    contact.setBizName(cursor.getString(cursor.getColumnIndex("biz_name")));
                    contact.setPubUid(pubUid);
                    contact.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                    // Uppercasing makes 'b' and 'B' share one section, "B".
                    String keyName = firstLetter.toString().toUpperCase();
                    ArrayList<BizContact> contacts = categoryLists.get(keyName);
                    if (contacts == null) {
                        contacts = new ArrayList<BizContact>();
                        categoryLists.put(keyName, contacts);
                    }
                    contacts.add(contact);
                } else {
                    DxLog.logForObject(this, "username__is__" + username + "__id___is__-1");
                }
            }

            // This local set shadows the keys field. Iterating the LinkedHashMap keeps the seeded
            // order.
            Set<String> keys = categoryLists.keySet();
            for (String key : keys) {
                List<BizContact> contacts = categoryLists.get(key);
                if (contacts == null)
                    continue;

                letters.add(key);

                // Letters and sections are added together, so letters.get(i) is the key of
                // sections.get(i).
                Section section = new Section(key, contacts.size());
                section.items.addAll(categoryLists.get(key));

                sections.add(section);
            }
        }

        // setSections is called even when nothing was loaded, so the base adapter also receives
        // the emptied list.
        setSections(sections);

        notifyDataSetChanged();
    }

    /**
     * Returns null when childPosition is outside the section's rows. groupPosition is not checked
     * and must be a valid section index.
     */
    public BizContact getPeer(int groupPosition, int childPosition) {
        if (childPosition < 0 || childPosition > (sections.get(groupPosition).items.size() - 1)) {
            return null;
        }
        BizContact child = (BizContact) sections.get(groupPosition).items.get(childPosition);
        if (child == null)
            return null;
        return child;
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getPeer(groupPosition, childPosition);
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View contentView, ViewGroup parent) {
        View child = contentView;
        if (child == null) {
            child = inflater.inflate(R.layout.buss_friend_item, parent,
                    false);
        }

        // Expects a valid position, because the bind call below reads this contact.
        BizContact contact = getPeer(groupPosition, childPosition);

        // The inflated row may itself be the LinearLayout, or it may contain one with id
        // contact_list. Both cases end with the same container.
        LinearLayout contactList = null;
        if (child instanceof LinearLayout) {
            contactList = (LinearLayout) child;
        } else {
            contactList = (LinearLayout) child.findViewById(R.id.contact_list);
        }
        // Hides the separator under the last row of a section, such as row 2 of a three-row
        // section. Visibility is set both ways because a recycled view keeps its old value.
        if (childPosition == sections.get(groupPosition).items.size() - 1) {
            contactList.findViewById(R.id.separator).setVisibility(View.GONE);
        } else {
            contactList.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        }

        BusinessPeerInfoLayout info = (BusinessPeerInfoLayout) contactList.findViewById(R.id.peer_group);
        info.bind(contact.getPubUid(), contact.getBizUid());
        // Falls back to the numeric biz id when the name is empty.
        if (!TextUtils.isEmpty(contact.getBizName())) {
            ((TextView) info.findViewById(R.id.peer_name)).setText(contact.getBizName());
        } else {
            ((TextView) info.findViewById(R.id.peer_name)).setText(String.valueOf(contact.getBizId()));
        }

        ((ImageView) info.findViewById(R.id.pp)).setImageResource(R.drawable.default_piaoyuan);
        TextView tipView = (TextView) info.findViewById(R.id.buss_wait);
        // Any status other than defaultValue shows the pending tip.
        if (contact.getStatus() == BusinessPeerInfoLayout.defaultValue) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.pending);
        }


        // PROFILE_ID holds the biz uid and PROFILE_UID holds the pub uid of the contact bound
        // above.
        child.setTag(R.id.PROFILE_ID, Long.valueOf(contact.getBizUid()));
        child.setTag(R.id.PROFILE_UID, Long.valueOf(contact.getPubUid()));

        return child;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View contentView, ViewGroup parent) {
        LinearLayout rl;
        if (contentView == null) {
            rl = (LinearLayout) inflater.inflate(R.layout.buss_friend_category_item, null);
        } else {
            rl = (LinearLayout) contentView;
        }

        TextView tv = (TextView) rl.findViewById(R.id.category_name);

        // Drawables and text colour are reset on every call, so a recycled header does not keep
        // earlier styling.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv.setTextColor(Color.rgb(86, 90, 95));

        tv.setText(getSectionTitle(groupPosition));

        return rl;
    }
}

/*
 * Backs a sectioned search result list with five sections: contacts, rooms, messages, public
 * accounts and group chats. Each section shows as a header row, item rows and, when rows are cut,
 * a summary footer row. setData replaces the lists and appendData merges into them. Both then
 * recompute itemTypes, a per-position array of view-type codes that getCount, getItem and getView
 * all read. In BRIEF mode messages are first grouped by session into displayRows, and appends also
 * schedule a delayed SearchSortTask for each section through a Handler.
 */
package com.sankuai.xmpp.search;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.inject.Inject;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.TimeFormatter;
import com.sankuai.xmpp.views.HighLightTextView;
import com.sankuai.xmpp.views.NameTextView;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import unnamed.CallDirection;
import unnamed.MobileSettingsManager;
import unnamed.VcardManager;
import unnamed.RoomLockMode;
import unnamed.ChatType;
import unnamed.VcardType;

public class SearchAdapter extends BaseAdapter {
    /**
     * Shared colour for every highlight span and HighLightTextView in the rows.
     */
    private static final int highlightColor = Color.rgb(70, 140, 244);
    @Inject
    private MobileSettingsManager settingsController;
    private String keyword;
    /**
     * These lists start non-null and setData swaps in only non-null ones, so they are never null.
     * setData keeps the caller's list objects, and appendData adds to them.
     */
    private List<SearchItem> users = new ArrayList<SearchItem>();
    private List<SearchItem> publicAccounts = new ArrayList<>();
    private List<SearchItem> rooms = new ArrayList<SearchItem>();
    private List<SearchResult> messages = new ArrayList<SearchResult>();
    /**
     * Message rows for BRIEF mode. Each entry is either one SearchResult or a List of results
     * sharing the same getLastUsed() value.
     */
    private List<Object> displayRows = new ArrayList<Object>();
    private List<GroupSearchItem> groups = new ArrayList<>();
    /**
     * BRIEF shows messages grouped per session; EMPTY shows each message as its own row.
     */
    private int mode = BRIEF;
    /**
     * View-type code for each list position; the first 0 ends the visible list. It starts as {0},
     * so a new adapter shows no rows.
     */
    private int[] itemTypes = new int[]{0};

    @Inject
    private VcardManager vcardController;

    private static final int EMPTY = 0;
    private static final int BRIEF = 1;

    private HashSet<String> filterIds;

    public void setFilterIds(HashSet<String> filterIds) {
        this.filterIds = filterIds;
    }

    public SearchAdapter(Context context) {
        // Fills the @Inject fields through RoboGuice. settingsController is read later, while
        // binding message rows.
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Also passed to SearchSortTask.updateQuery. Here it drives the highlighting and the
        // message-section title.
        SearchSortTask.updateQuery(keyword);
    }

    /**
     * Replaces whole sections. A section passed as null ends up empty, because clearAll runs
     * first.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<SearchItem> users, List<SearchItem> publicAccounts, List<SearchItem> rooms, List<SearchResult> messages, List<GroupSearchItem> groups) {
        clearAll();
        if (users != null) {
            this.users = users;
        }
        if (publicAccounts != null) {
            this.publicAccounts = publicAccounts;
        }
        if (rooms != null) {
            this.rooms = rooms;
        }
        if (messages != null) {
            this.messages = messages;
            // Only BRIEF mode needs the grouped rows; EMPTY mode indexes messages directly.
            if (mode == BRIEF) {
                rebuildDisplayRows();
            }
        }
        if (groups != null) {
            this.groups = groups;
        }
        // itemTypes must be rebuilt before notifyDataSetChanged, or the list would read positions
        // from the old layout.
        refreshTypes();
        notifyDataSetChanged();
    }

    /**
     * Merges new hits into the current lists, skipping duplicates. The contains and indexOf checks
     * use SearchItem.equals, which compares mainId only.
     */
    public void appendData(List<SearchItem> users, List<SearchItem> publicAccounts, List<SearchItem> rooms, List<SearchResult> messages, List<GroupSearchItem> groups) {
        if (users != null && !users.isEmpty()) {
            for (SearchItem item : users) {
                if (!this.users.contains(item)) {
                    this.users.add(item);
                }
            }
            // The merged list is handed to a delayed SearchSortTask keyed by this section's item
            // code.
            scheduleRefresh(this.users, S_UserSectionN);
        }
        if (publicAccounts != null && !publicAccounts.isEmpty()) {
            for (SearchItem item : publicAccounts) {
                if (!this.publicAccounts.contains(item)) {
                    this.publicAccounts.add(item);
                }
            }
            scheduleRefresh(this.publicAccounts, S_PublicAccountSectionN);
        }
        if (rooms != null && !rooms.isEmpty()) {
            for (SearchItem item : rooms) {
                int index = -1;
                // A room already present keeps its position and gains the new item's roomMembers.
                // That merged set is what getMemberSummary shows.
                if ((index = this.rooms.indexOf(item)) == -1) {
                    this.rooms.add(item);
                } else {
                    this.rooms.get(index).roomMembers.addAll(item.roomMembers);
                }
            }
            scheduleRefresh(this.rooms, S_GroupSectionN);
        }
        // Messages get no sort task; in BRIEF mode they are regrouped instead. A non-null empty
        // list still triggers the rebuild.
        if (messages != null) {
            for (SearchResult msg : messages) {
                if (!this.messages.contains(msg)) {
                    this.messages.add(msg);
                }
            }
            if (mode == BRIEF) {
                rebuildDisplayRows();
            }
        }
        // Unlike users, a non-null but empty groups list still schedules a refresh.
        if (groups != null) {
            for (GroupSearchItem item : groups) {
                if (!this.groups.contains(item)) {
                    this.groups.add(item);
                }
            }
            scheduleRefresh(this.groups, S_GroupchatSectionN);
        }
        refreshTypes();
        notifyDataSetChanged();
    }

    /**
     * Changing the mode neither regroups messages nor rebuilds itemTypes. Rows follow it on the
     * next setData, appendData or clearAll, though the message header reads it at bind time.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Uses the section code as the message code, so each section has at most one pending refresh.
     */
    @SuppressWarnings("unchecked")
    private void scheduleRefresh(List data, int what) {
        Message msg = handler.obtainMessage(what);
        msg.obj = data;
        // Dropping any pending message for this section first means rapid appends start only one
        // task, 100 ms after the last append.
        handler.removeMessages(what);
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the adapter, so tasks are
     * created and started on that thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the live section list and msg.what the section code; this adapter is
            // passed along as well.
            SearchSortTask task = new SearchSortTask((List) msg.obj, msg.what, SearchAdapter.this);
            task.execute();
        }
    };

    /**
     * Groups messages into displayRows, one row per getLastUsed() value, newest first.
     */
    private void rebuildDisplayRows() {
        displayRows.clear();
        if (messages == null || messages.size() == 0) {
            return;
        }
        // This local map (not the rooms field) is keyed by the stringified getLastUsed(). A first
        // hit is stored alone, and a second hit turns the entry into a List. Example: results a
        // and b with id 7 and c with id 9 give {7: [a, b], 9: c}, so two rows.
        Map<String, Object> rooms = new HashMap<String, Object>();
        for (SearchResult msg : messages) {
            String key = String.valueOf(msg.getLastUsed());
            if (rooms.containsKey(key)) {
                Object value = rooms.get(key);
                if (value instanceof List) {
                    ((List) value).add(msg);
                } else {
                    List<SearchResult> list = new ArrayList<SearchResult>();
                    list.add((SearchResult) value);
                    list.add(msg);
                    rooms.put(key, list);
                }
            } else {
                rooms.put(key, msg);
            }
        }
        // HashMap order is arbitrary, so the sort below gives the only ordering; entries with
        // equal times keep that arbitrary order.
        displayRows.addAll(rooms.values());

        Collections.sort(displayRows, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // A List is timed by its first result, which is the earliest of that group in
                // messages order.
                long lhsTime = lhs instanceof List ? ((SearchResult) ((List) lhs).get(0)).getSortTime() : ((SearchResult) lhs).getSortTime();
                long rhsTime = rhs instanceof List ? ((SearchResult) ((List) rhs).get(0)).getSortTime() : ((SearchResult) rhs).getSortTime();
                // Descending: lhs at 200 and rhs at 100 return -1, so the newer row comes first.
                return lhsTime > rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            }
        });
    }

    /**
     * Empties every list in place and zeroes itemTypes, so getCount drops to 0.
     */
    public void clearAll() {
        users.clear();
        publicAccounts.clear();
        rooms.clear();
        messages.clear();
        displayRows.clear();
        groups.clear();
        refreshTypes();
        notifyDataSetChanged();
    }

    /**
     * Must exceed every code stored in itemTypes. Codes run from 1 to 15, and 0 is never shown
     * because getCount stops at it.
     */
    private static final int s_MaxType = 18;

    @Override
    public int getViewTypeCount() {
        return s_MaxType;
    }

    /**
     * Each section has three codes: …1 for its header row, …N for item rows and …Count for the
     * summary footer. The …N codes also serve as Handler message codes.
     */
    private static final int S_UserSection1 = 1;
    private static final int S_PublicAccountSection1 = 10;
    private static final int S_GroupSection1 = 4;
    private static final int S_MessageSection1 = 7;
    private static final int S_GroupchatSection1 = 13;
    private static final int S_UserSectionN = 2;
    private static final int S_PublicAccountSectionN = 11;
    private static final int S_GroupSectionN = 5;
    private static final int S_MessageSectionN = 8;
    private static final int S_GroupchatSectionN = 14;
    private static final int S_UserSectionCount = 3;
    private static final int S_PublicAccountSectionCount = 12;
    private static final int S_GroupSectionCount = 6;
    private static final int S_MessageSectionCount = 9;
    private static final int S_GroupchatSectionCount = 15;

    /**
     * Number of entries in each of the three arrays below and in sectionSize.
     */
    private static final int s_sectionCount = 5;

    /**
     * All three arrays share one section order: users, rooms, messages, public accounts, group
     * chats.
     */
    private static final int[] sectionOne = new int[]{
            S_UserSection1,
            S_GroupSection1,
            S_MessageSection1,
            S_PublicAccountSection1,
            S_GroupchatSection1
    };

    private static final int[] sectionFirst = new int[]{
            S_UserSectionN,
            S_GroupSectionN,
            S_MessageSectionN,
            S_PublicAccountSectionN,
            S_GroupchatSectionN

    };
    private static final int[] sectionLast = new int[]{
            S_UserSectionCount,
            S_GroupSectionCount,
            S_MessageSectionCount,
            S_PublicAccountSectionCount,
            S_GroupchatSectionCount
    };

    /**
     * Collects row counts per section and rebuilds itemTypes from them.
     */
    private void refreshTypes() {
        final int userSize = users == null ? 0 : users.size();
        final int groupSize = rooms == null ? 0 : rooms.size();
        final int groups = this.groups == null ? 0 : this.groups.size();
        final int accountSize = publicAccounts.size();
        // EMPTY mode counts every message; otherwise the grouped rows are counted, so 5 results
        // over 2 sessions give 2 rows.
        final int msgSize = mode == EMPTY ? (messages == null ? 0 : messages.size()) : (displayRows == null ? 0 : displayRows.size());
        // This order must match sectionOne, sectionFirst and sectionLast.
        final int[] sectionSize = new int[]{userSize, groupSize, msgSize, accountSize, groups};
        buildItemTypes(sectionSize);
    }

    /**
     * Lays positions out section by section: a header code, up to first item codes, and a footer
     * code only when a section has more rows than shown.
     */
    private void buildItemTypes(int[] sectionSize) {
        int validSectionCount = 0;// 非零Section 的数量
        int validRowCount = 0; // 所有非零Section 的行总数
        int maxTypeCount = 0;// one type for one valid row, all in case only one section is non-zero;
        for (int i = 0; i < sectionSize.length; i++) {
            if (sectionSize[i] != 0) {
                validSectionCount++;
                validRowCount += sectionSize[i];
            }
        }
        // With nothing to show, zeroing the old array at its current length makes getCount return
        // 0.
        if (validSectionCount <= 0) {
            Arrays.fill(this.itemTypes, 0);
            return;
        }

        // 每个Section 最多显示行数
        int first;
        // A lone section shows all its rows and no footer, since no size exceeds
        // Integer.MAX_VALUE. The array holds the header plus the rows with no trailing 0, so 4
        // users give {1, 2, 2, 2, 2}.
        if (validSectionCount == 1) {
            // 只有一个Section 时显示全部行
            maxTypeCount = validRowCount + 1;
            this.itemTypes = new int[maxTypeCount];
            first = Integer.MAX_VALUE;
        } else {
            // With several sections, each is capped at 3 rows, or at 5 when exactly two are
            // non-empty.
            first = 3;
            if (validSectionCount == 2) {
                first = 5;
            }
            // Each section gets room for a header, the capped rows and a footer; unused slots stay
            // 0 and end the list. Example: 10 users and 2 messages give first = 5 and 14 slots: 1,
            // five 2s, 3, 7, 8, 8, then four 0s, so getCount returns 10.
            int max = validSectionCount * (first + 2 /* top and bottom */);
            this.itemTypes = new int[max];
        }
        // Empty sections are skipped entirely and take no header.
        int idx = 0;
        for (int i = 0; i < s_sectionCount; i++) {
            if (sectionSize[i] > 0) {
                this.itemTypes[idx++] = sectionOne[i];
                // Only a section longer than the cap gets its footer row after the first rows.
                if (sectionSize[i] > first) {
                    Arrays.fill(this.itemTypes, idx, idx + first, sectionFirst[i]);
                    idx += first;
                    this.itemTypes[idx++] = sectionLast[i];
                } else {
                    Arrays.fill(this.itemTypes, idx, idx + sectionSize[i], sectionFirst[i]);
                    idx += sectionSize[i];
                }
            }
        }
    }

    /**
     * Returns the code buildItemTypes stored for this position.
     */
    @Override
    public int getItemViewType(int position) {
        return itemTypes[position];
    }

    /**
     * Counts positions up to the first 0. With a single section the array has no 0, so its full
     * length is used.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int i : itemTypes) {
            if (i == 0) {
                break;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Item rows map their position to an index within their section. Footers return the whole
     * section list, and header rows yield null (the public-account header through the final
     * return).
     */
    @Override
    public Object getItem(int position) {
        int itemType = getItemViewType(position);
        int offset = getSectionOffset(position, itemType);
        switch (itemType) {
            case S_UserSection1:
            case S_GroupSection1:
            case S_MessageSection1:
            case S_GroupchatSection1:
                return null;
            case S_UserSectionN:
                return users.get(offset);
            case S_GroupSectionN:
                return rooms.get(offset);
            case S_PublicAccountSectionN:
                return publicAccounts.get(offset);
            case S_MessageSectionN:
                // In BRIEF mode the entry may be one SearchResult or a List of results from the
                // same session.
                return mode == EMPTY ? messages.get(offset) : displayRows.get(offset);
            case S_GroupchatSectionN:
                return groups.get(offset);
            case S_UserSectionCount:
                return users;
            case S_GroupSectionCount:
                return rooms;
            case S_PublicAccountSectionCount:
                return publicAccounts;
            // The message footer returns the raw messages even in BRIEF mode.
            case S_MessageSectionCount:
                return messages;
            case S_GroupchatSectionCount:
                return groups;
        }
        return null;
    }

    /**
     * Counts same-code positions walking back from p, which gives the 0-based index within the
     * section. This relies on a header with a different code sitting before each section's items.
     * Example: user rows at 1–5, p = 3: the loop counts 3, 2 and 1, stops at 0, and returns 2, the
     * third user.
     */
    public int getSectionOffset(int p, int itemType) {
        int count = -1;
        for (int i = p; i > 0 && itemTypes[i] == itemType; i--) {
            count++;
        }
        return count == -1 ? 0 : count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is reused without a type check, relying on the list handing back only views of
     * this position's view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View v = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = inflateRow(LayoutInflater.from(parent.getContext()), position, type, parent);
        }
        // Binding runs for new and reused views alike, so each case must reset every field it
        // shows.
        bindRow(position, type, v);
        return v;
    }

    /**
     * Header rows share search_category_item and footers share search_summary_item. A null parent
     * means the layout's root params are not applied.
     */
    private View inflateRow(LayoutInflater inflater, int position, int type, ViewGroup parent) {
        switch (type) {
            case S_UserSection1:
                return inflater.inflate(R.layout.search_category_item, null);
            case S_GroupSection1:
                return inflater.inflate(R.layout.search_category_item, null);
            case S_MessageSection1:
                return inflater.inflate(R.layout.search_category_item, null);
            case S_GroupchatSection1:
                return inflater.inflate(R.layout.search_category_item, null);
            case S_PublicAccountSection1:
                return inflater.inflate(R.layout.search_category_item, null);
            case S_GroupchatSectionN:
                return inflater.inflate(R.layout.item_group, null);
            case S_GroupchatSectionCount:
                return inflater.inflate(R.layout.search_summary_item, null);
            case S_PublicAccountSectionN:
                return inflater.inflate(R.layout.public_account_item, null);
            case S_PublicAccountSectionCount:
                return inflater.inflate(R.layout.search_summary_item, null);
            case S_UserSectionN:
                return inflater.inflate(R.layout.search_contact_item, null);
            case S_UserSectionCount:
                return inflater.inflate(R.layout.search_summary_item, null);
            case S_GroupSectionN:
                return inflater.inflate(R.layout.search_group_item, null);
            case S_GroupSectionCount:
                return inflater.inflate(R.layout.search_summary_item, null);
            case S_MessageSectionN:
                return inflater.inflate(R.layout.item_session, null);
            case S_MessageSectionCount:
                return inflater.inflate(R.layout.search_summary_item, null);
        }
        return null;
    }

    /**
     * Fills a row according to its code. Item cases read data through getItem(position), so
     * itemTypes must match the current lists.
     */
    private void bindRow(int position, int type, View v) {
        switch (type) {
            case S_UserSection1:
                TextView tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_category_relative_contact);
                break;
            case S_UserSectionN:
                SearchItem item = (SearchItem) getItem(position);
                PeerInfoLayout rl;
                // Some row layouts have a PeerInfoLayout root and others nest it as
                // name_container; both shapes are accepted.
                if (v instanceof PeerInfoLayout) {
                    rl = (PeerInfoLayout) v;
                } else {
                    rl = (PeerInfoLayout) v.findViewById(R.id.name_container);
                }
                rl.enableAccountSuffix();
                rl.setSession(item.mainId, VcardType.UTYPE);
                View disable = v.findViewById(R.id.disable);
                if (filterIds != null && filterIds.contains(item.mainId)){
                    // Visibility is changed only when it differs from the target state.
                    if (disable.getVisibility() != View.VISIBLE) {
                        disable.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (disable.getVisibility() != View.GONE) {
                        disable.setVisibility(View.GONE);
                    }
                }
                break;
            case S_UserSectionCount:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_summary_contact);
                break;
            case S_PublicAccountSection1:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.recent_public_account);
                break;
            case S_PublicAccountSectionCount:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_summary_public_account);
                break;
            case S_PublicAccountSectionN:
                item = (SearchItem) getItem(position);
                if (v instanceof PeerInfoLayout) {
                    rl = (PeerInfoLayout) v;
                } else {
                    rl = (PeerInfoLayout) v.findViewById(R.id.name_container);
                }
                rl.enableAccountSuffix();
                HighLightTextView nameView = (HighLightTextView) v.findViewById(R.id.name);
                nameView.setHighLightColor(highlightColor);
                nameView.clearHighLights();
                // Each matched fragment is highlighted; without match points, the whole keyword is
                // highlighted instead.
                if (item.matchPoints != null) {
                    for (String point : item.matchPoints) {
                        nameView.addHighLight(point);
                    }
                } else {
                    nameView.addHighLight(keyword);
                }
                rl.setSession(item.mainId, VcardType.PSTYPE);
                disable = v.findViewById(R.id.disable);
                if (filterIds != null && filterIds.contains(item.mainId)){
                    if (disable.getVisibility() != View.VISIBLE) {
                        disable.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (disable.getVisibility() != View.GONE) {
                        disable.setVisibility(View.GONE);
                    }
                }
                break;
            case S_GroupSection1:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_category_group);
                break;
            case S_GroupSectionN:
                item = (SearchItem) getItem(position);
                // Null when the room has no members; a non-null summary decides below where
                // highlights go.
                String summary = item.getMemberSummary();
                HighLightTextView summaryView = (HighLightTextView) v.findViewById(R.id.group_summary);
                summaryView.setHighLightColor(highlightColor);
                summaryView.clearHighLights();
                rl = v instanceof PeerInfoLayout ? ((PeerInfoLayout) v) : ((PeerInfoLayout) v.findViewById(R.id.name_container));
                nameView = (HighLightTextView) v.findViewById(R.id.name);
                nameView.setHighLightColor(highlightColor);
                nameView.clearHighLights();
                // Match points go to the member summary when there is one, and otherwise to the
                // room name.
                if (item.matchPoints != null) {
                    for (String point : item.matchPoints) {
                        if (summary == null) {
                            nameView.addHighLight(point);
                        } else {
                            summaryView.addHighLight(point);
                        }
                    }
                }
                if (summary != null) {
                    summaryView.setText(v.getResources().getString(R.string.search_group_summary_prefix, summary));
                } else {
                    summaryView.setText("");
                }

                rl.setSession(item.mainId, VcardType.GTYPE);
                break;
            case S_GroupSectionCount:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_summary_group);
                break;
            case S_MessageSection1:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                // Outside BRIEF mode, the header shows the total result count together with the
                // keyword.
                if (mode == BRIEF) {
                    tv.setText(R.string.search_category_latest_message);
                } else {
                    tv.setText(v.getResources().getString(R.string.search_category_message, messages.size(), keyword));
                }
                break;
            case S_MessageSectionN:
                rl = v instanceof PeerInfoLayout ? ((PeerInfoLayout) v) : ((PeerInfoLayout) v.findViewById(R.id.name_container));
                NameTextView nView = (NameTextView) rl.findViewById(R.id.user_name);
                TextView content = (TextView) rl.findViewById(R.id.user_id);
                TextView timeTextView = (TextView) rl.findViewById(R.id.user_uid);
                // A grouped entry is bound from its first result for session, avatar and time.
                Object dataObject = getItem(position);
                SearchResult selection = null;
                if (dataObject instanceof List) {
                    selection = (SearchResult) ((List) dataObject).get(0);
                } else {
                    selection = (SearchResult) dataObject;
                }
                long uidIndex = selection.getLastUsed();

                // For a public chat of type 1, an id enabled in settings is shown as a PSTYPE
                // session; otherwise it is shown as a peer session, also passing getCount().
                if (selection.getContact() == ChatType.pubchat && selection.getType() == 1) {
                    if (settingsController.isUidEnabled(uidIndex)) {
                        rl.setSession(uidIndex, VcardType.PSTYPE);
                    } else {
                        rl.setPeerSession(uidIndex, selection.getCount(), VcardType.PUTYPE);
                    }
                } else {
                    rl.setSession(uidIndex, VcardManager.toContactType(selection.getContact(), selection.getType()));
                }

                // Clears any target left from a recycled row before a new name is set.
                nView.clearTarget();

                timeTextView.setText(TimeFormatter.formatSimpleTime(timeTextView.getContext(),
                        selection.getSortTime()));
                // For a grouped entry, the name is blanked and the content shows the group's size
                // with a fixed label, then binding stops.
                if (dataObject instanceof List) {
                    nView.setText("");
                    content.setText(((List) dataObject).size() + "条相关聊天记录");
                    break;
                }
                // The pinyin text is matched case-insensitively against the keyword; -1 means no
                // highlight.
                String pinyin = selection.getPinyin();
                int matchPosition = -1;
                if (pinyin != null && keyword != null) {
                    matchPosition = pinyin.toLowerCase().indexOf(keyword.toLowerCase());
                    // 匹配位置靠后时截去前文，只保留匹配前的9个字符
                    if (matchPosition != -1 && matchPosition > 9) {
                        // Matches past index 9 are trimmed to keep 9 characters before them behind
                        // a 3-character ellipsis, so the highlight starts at 12. Example: a match
                        // at 20 keeps pinyin from index 11.
                        matchPosition = matchPosition - 9;
                        pinyin = "..." + pinyin.substring(matchPosition);
                        matchPosition = 12;
                    }
                }
                final SpannableString spanString = new SpannableString(pinyin);

                // The span covers exactly the keyword's length from the match start.
                if (matchPosition != -1) {
                    spanString.setSpan(new ForegroundColorSpan(highlightColor), matchPosition, matchPosition + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // For incoming messages in group chats, the name comes from the label, or else
                // getCount() resolved as a UTYPE target. Public chat type 1 does the same only
                // when its id is enabled in settings, and other chats show no name.
                if (selection.getGroup() == CallDirection.DIRECTION_IN) {
                    if (selection.getContact() == ChatType.groupchat) {
                        if (TextUtils.isEmpty(selection.getLabel())) {
                            nView.setTarget(selection.getCount(), VcardType.UTYPE);
                        } else {
                            nView.setText(selection.getLabel());
                        }
                        content.setText(R.string.message_label);
                        content.append(spanString);
                    } else if (selection.getContact() == ChatType.pubchat && selection.getType() == 1) {
                        if (settingsController.isUidEnabled(selection.getLastUsed())) {
                            if (TextUtils.isEmpty(selection.getLabel())) {
                                nView.setTargetWithSuffix(selection.getCount(), selection.getLastUsed(), VcardType.PUTYPE, null);
                            } else {
                                nView.setText(selection.getLabel());
                            }
                            content.setText(R.string.message_label);
                            content.append(spanString);
                        } else {
                            nView.setText("");
                            content.setText(spanString);
                        }
                    } else {
                        nView.setText("");
                        content.setText(spanString);
                    }
                } else {
                    // For outgoing messages, the label or else the current user's uid from
                    // DxContext names the sender.
                    nView.clearTarget();
                    // 自己发出的消息：没有标签时显示自己的名字
                    if (TextUtils.isEmpty(selection.getLabel())) {
                        nView.setTarget(DxContext.getInstance().getUid(), VcardType.UTYPE);
                    } else {
                        nView.setText(selection.getLabel());
                    }
                    content.setText(R.string.message_label);
                    content.append(spanString);
                }
                break;
            case S_MessageSectionCount:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_summary_message);
                break;
            case S_GroupchatSection1:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_group_chat);
                break;
            case S_GroupchatSectionN:
                GroupSearchItem groupItem = (GroupSearchItem) getItem(position);
                SimpleDraweeView avatar = (SimpleDraweeView) v.findViewById(R.id.sv_group_avatar);
                ImageView pwd = (ImageView) v.findViewById(R.id.vIdentification);
                // The lock icon is shown only for password-limited rooms.
                if (groupItem.info.limitmode == RoomLockMode.PASSWORD) {
                    pwd.setVisibility(View.VISIBLE);
                } else {
                    pwd.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(groupItem.info.thumbnail)) {
                    avatar.setImageURI(Uri.parse(groupItem.info.thumbnail));
                } else {
                    avatar.setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.group_avatar_default_circle));
                }
                HighLightTextView groupNameView = (HighLightTextView) v.findViewById(R.id.name);
                groupNameView.setHighLightColor(highlightColor);
                groupNameView.clearHighLights();
                if (groupItem.matchPoints != null) {
                    for (String point : groupItem.matchPoints) {
                        groupNameView.addHighLight(point);
                    }
                } else {
                    groupNameView.addHighLight(keyword);
                }
                groupNameView.setText(groupItem.name);
                NameTextView owner = (NameTextView) v.findViewById(R.id.group_owner);
                owner.clearTarget();
                // The owner name view resolves the room info's owner as a UTYPE target.
                owner.setTarget(groupItem.info.owner, VcardType.UTYPE);
                break;
            case S_GroupchatSectionCount:
                tv = (TextView) v.findViewById(R.id.sectionTitle);
                tv.setText(R.string.search_summary_group_chat);
                break;
        }
    }
}

/*
 * Shows the contact roster in a letter-indexed list, and handles opening, renaming and removing
 * contacts. A header row holds shortcut entries for search, the organization and groups, plus
 * subscriptions for one account type. Data moves over the background bus: a RosterRequestEvent is
 * posted, and the reply RosterListEvent fills both the adapter and rosterById. The context menu
 * and the toolbar count read that map. Rename, remove and unsubscribe actions post requests whose
 * result events either patch the map and adapter or trigger a new roster request. The toolbar
 * title shows the contact count only while the page is visible, as recorded in showCount by
 * setUserVisibleHint.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.peerlist.PeerListAdapter;
import com.sankuai.xmpp.search.SearchActivity;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityToolbarHelper;
import unnamed.ContactItem;
import unnamed.DeleteRosterItemRequest;
import unnamed.DeleteRosterItemResultEvent;
import unnamed.SystemSubscriptionChangeRequest;
import unnamed.StatisticsTrackerProvider;
import unnamed.ResultStatus;
import unnamed.RosterController;
import unnamed.RosterItemResultEvent;
import unnamed.RosterListEvent;
import unnamed.RosterRequestEvent;
import unnamed.Subscribe;
import unnamed.SubscriptionResultEvent;
import unnamed.VcardManager;
import unnamed.VcardType;

import za.co.immedia.pinnedheaderlistview.LettersIndexSectionListView;
import za.co.immedia.pinnedheaderlistview.LettersIndexSelectionBar;

public class RosterListFragment extends BaseListFragment {
    @Inject
    private RosterController contactsController;
    @Inject
    private VcardManager vcardController;

    /**
     * The inner ListView of the section list, found through root by android.R.id.list after the
     * section list has been added.
     */
    private ListView rosterListView;
    /**
     * Created in onCreateView; the bus handlers check it for null before use.
     */
    private PeerListAdapter rosterAdapter;
    private Handler handler;
    /**
     * Index bar of the section list, filled with the same letter array that is passed to the
     * adapter.
     */
    LettersIndexSelectionBar letterBar;

    /**
     * Contacts from the latest roster, keyed by id. It gives the context menu its ContactItem and
     * the toolbar its count, and single results patch it in place.
     */
    private HashMap<Long, ContactItem> rosterById =
            new HashMap<Long, ContactItem>();
    private View headerView;
    /**
     * True while the page is visible to the user; roster results change the toolbar title only
     * when it is set.
     */
    private boolean showCount;

    public RosterListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Uses the container's context, so the container must not be null when this view is built.
        Context context = container.getContext();

        FrameLayout root = new FrameLayout(context);

        // --------------
        // Loading element
        LinearLayout loadingLayout = new LinearLayout(context);
        {
            loadingLayout.setId(R.id.loadingLayout);
            loadingLayout.setOrientation(LinearLayout.VERTICAL);
            // Starts hidden; it carries R.id.loadingLayout so it can be looked up by that id.
            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setGravity(Gravity.CENTER);
            loadingLayout.addView(new ProgressBar(context, null,
                    android.R.attr.progressBarStyleLarge), new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            root.addView(loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // --------------
        // --- ACTUAL CONTENT!
        LettersIndexSectionListView listView = new LettersIndexSectionListView(getActivity());
        {
            listView.setId(R.id.list);
            // give the inner views of the section list their own ids
            listView.findViewById(2131689767).setId(2131689489);
            listView.findViewById(2131690167).setId(2131689488);
            root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Removes the inner list's own dividers.
            listView.getListView().setDivider(null);

            //init top header view
            headerView = inflater.inflate(R.layout.fragment_contact_header, null);
            TextView searchText = (TextView) headerView.findViewById(R.id.search_text);
            searchText.setHint(R.string.global_search_contacts);
            searchText.setOnClickListener(new SearchClick(this));

            //组织结构
            TextView bottom_text = (TextView) headerView.findViewById(R.id.bottom_text);
            bottom_text.setText(R.string.roster_org);
            //组织结构点击事件
            headerView.findViewById(R.id.root_bottom).setOnClickListener(new OrgClick(this));
            //群组模块
            headerView.findViewById(R.id.root_middle).setVisibility(View.VISIBLE);
            // Applied before the header joins the list so the subscription entry matches the
            // account type from the start; onFirstVisible applies it again later.
            updateHeader();
            headerView.findViewById(R.id.divider_top).setVisibility(View.INVISIBLE);
            headerView.findViewById(R.id.divider_public).setVisibility(View.GONE);
            //群组模块显示
            headerView.findViewById(R.id.root_vgroup).setVisibility(View.VISIBLE);
            TextView vgroup_text = (TextView) headerView.findViewById(R.id.vgroup_text);
            vgroup_text.setText(R.string.roster_group);
            //群组模块点击事件
            headerView.findViewById(R.id.root_vgroup).setOnClickListener(new GroupsClick(this));
            //无名群模块隐藏
            headerView.findViewById(R.id.divider_null_public).setVisibility(View.GONE);
            headerView.findViewById(R.id.root_null_vgroup).setVisibility(View.GONE);
            //分割线隐藏
            headerView.findViewById(R.id.divider_top).setVisibility(View.INVISIBLE);
            headerView.findViewById(R.id.divider_public).setVisibility(View.GONE);

            // Row clicks are resolved from the row's tag rather than its position, so the header's
            // extra position does not shift which contact opens.
            listView.getListView().addHeaderView(headerView);

            listView.setHeadLetter("搜");

            //A-Z 索引条目
            String[] letterArr = getResources().getStringArray(R.array.contact_headlist);
            letterBar = listView.getLettersIndexSelectionBar();
            // Bar and adapter get the same letter array, so they share one letter set.
            letterBar.setLettersArray(letterArr);

            rosterAdapter = new PeerListAdapter(getActivity(), null, VcardType.UTYPE, letterArr, vcardController);
            // Starts with no peers; the list stays empty until a RosterListEvent arrives.
            rosterAdapter.setPeers((List<ContactItem>) null);
            rosterAdapter.setStarOnly(true);
            // Looked up through root, so this works only after the section list has been added to
            // root above.
            rosterListView = (ListView) root.findViewById(android.R.id.list);
            rosterListView.setAdapter(rosterAdapter);

            handler = new Handler();
        }

        return root;
    }

    private void updateHeader() {
        // Does nothing before onCreateView has built the header.
        if (headerView == null) return;
        int type = DxContext.getInstance().getAccountType();
        // Account type 1 shows the subscription entry with its divider and click handler; any
        // other type hides both.
        if (type == 1) {
            headerView.findViewById(R.id.root_right_public).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.divider_right_public).setVisibility(View.VISIBLE);
            TextView rightMiddleText = (TextView) headerView.findViewById(R.id.right_middle_text);
            rightMiddleText.setText(R.string.subscription);
            headerView.findViewById(R.id.root_right_public).setOnClickListener(new SubscriptionClick(this));
        } else {
            headerView.findViewById(R.id.root_right_public).setVisibility(View.GONE);
            headerView.findViewById(R.id.divider_right_public).setVisibility(View.GONE);
        }
    }

    public void invalidateRoster() {
        // Sets rosterSynced after clearing, which makes the next onFirstVisible post a roster
        // request even when not authenticated; onRosterResponse clears the flag again.
        rosterById.clear();
        rosterAdapter.setPeers((List<ContactItem>) null);
        contactsController.rosterSynced = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows carry their ContactItem as tag; a view without a tag is ignored.
        if (v.getTag() != null) {
            StatisticsTrackerProvider.getInstance().logEvent(this, "contacts_contact");
            ContactItem r = (ContactItem) v.getTag();
            // Virtual contacts open the public profile by "pid"; others open the personal profile
            // by "uid".
            if (r.virtual) {
                Intent intent = new Intent(getActivity(), PubProfileActivity.class);
                intent.putExtra("pid", r.id);
                startActivity(intent);
            } else {
                openProfile(r.id);
            }
        }
    }

    private void openProfile(Long id) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("uid", id);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.registerForContextMenu(getListView());
    }

    @Override
    protected void onFirstVisible(boolean isVisible) {
        super.onFirstVisible(isVisible);
        // Asks for the roster when logged in, or when rosterSynced is set, e.g. after
        // invalidateRoster; otherwise the list keeps what it last showed.
        if (DxContext.getInstance().isAuthenticated() || contactsController.rosterSynced) {
            backgroundBus.post(new RosterRequestEvent());
        }
        // Runs again on each showing so the subscription entry follows the current account type.
        updateHeader();
    }

    @Override
    public void onStop() {
        this.unregisterForContextMenu(getListView());
        super.onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // The long-pressed row may be the PeerInfoLayout itself or hold one with id
        // peer_item_layout; a row with neither gets no menu items.
        View view = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;

        PeerInfoLayout peerInfo = view instanceof PeerInfoLayout ?
                (PeerInfoLayout) view : (PeerInfoLayout) view.findViewById(R.id.peer_item_layout);

        if (peerInfo != null) {
            long id = peerInfo.getSessionId();
            ContactItem r = rosterById.get(id);
            // Set even when null, because onContextItemSelected reads the ContactItem back from
            // this same row view.
            view.setTag(r);
            if (r != null) {
                String name = r.name;
                if (name != null) {
                    menu.setHeaderTitle(name);
                } else {
                    // Falls back to the numeric id as title only when the name is null.
                    menu.setHeaderTitle(String.valueOf(id));
                }
                // Inflate the menu from xml.
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.rostercontext, menu);

                if (r.virtual) {
                    // Virtual contacts cannot be renamed, so the rename item is removed after
                    // inflation.
                    menu.removeItem(R.id.context_rename_jid);
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {

        // Context item selections are offered to every fragment in the activity; returning false
        // while this page is hidden leaves them for the visible page.
        if (!getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem
                .getMenuInfo();
        ContactItem item = (ContactItem) info.targetView.getTag();
        if (item != null) {
            long uid = item.id;
            // An id of 0 is skipped, so no request is ever posted for it.
            if (uid != 0) {
                switch (aItem.getItemId()) {
                    case R.id.context_rename_jid: {
                        // The rename dialog opens with the current alias, or with an empty text
                        // when there is none.
                        String name = TextUtils.isEmpty(item.alias) ? "" : item.alias;
                        new RenameDialogBuilder(getActivity(), backgroundBus, uid, name).show();
                        break;
                    }
                    case R.id.context_remove_jid:
                        // A virtual contact is removed by an unsubscribe (subscribe false)
                        // answered by SubscriptionResultEvent; a regular contact gets a delete
                        // request answered by DeleteRosterItemResultEvent.
                        boolean isPublic = item.virtual;
                        if (isPublic) {
                            SystemSubscriptionChangeRequest subscriptionRequest = new SystemSubscriptionChangeRequest();
                            subscriptionRequest.uid = uid;
                            subscriptionRequest.subscribe = false;
                            backgroundBus.post(subscriptionRequest);
                        } else {
                            removeRoster(uid);
                        }
                        break;
                }
            }
        }
        return super.onContextItemSelected(aItem);
    }

    @Subscribe
    public void onRemoveSystemResponse(SubscriptionResultEvent result) {
        if (result.status == ResultStatus.SUCCESS) {
            // On success the contact is dropped locally instead of fetching the roster again.
            if (rosterById != null && rosterById.containsKey(result.uid)) {
                rosterById.remove(result.uid);
                if (rosterAdapter != null) {
                    // The adapter receives the map's values in HashMap iteration order.
                    ArrayList<ContactItem> list = new ArrayList<ContactItem>();
                    list.addAll(rosterById.values());
                    rosterAdapter.setPeers(list);
                }
            }
        }
    }

    // ==============
    // RemoveRosterHandler

    void removeRoster(long rosterId) {
        // Only posts the request; the outcome comes back in onDeleteRoster.
        DeleteRosterItemRequest encode = new DeleteRosterItemRequest();
        encode.uid = rosterId;
        backgroundBus.post(encode);
    }

    @Subscribe
    public void onDeleteRoster(DeleteRosterItemResultEvent event) {
        // Only ERROR counts as failure; any other status triggers a new roster request.
        if (event.status == ResultStatus.ERROR) {
            Toast.makeText(getActivity(), R.string.remove_contact_failed,
                    Toast.LENGTH_SHORT).show();
        } else {
            backgroundBus.post(new RosterRequestEvent());
            if (showCount) {
                // The count shown here is the map size before the refreshed roster arrives;
                // onRosterResponse sets it again from the new list.
                showRosterCount(rosterById.size());
            }
        }
    }

    @Subscribe
    public void onSetRosterResponse(RosterItemResultEvent result) {
        if (result.item != null) {
            if (result.status == ResultStatus.SUCCESS) {
                // Only contacts already in the map are updated; an item with an unknown id is not
                // added, though the adapter is still reset from the map.
                if (rosterById.containsKey(result.item.id)) {
                    rosterById.put(result.item.id, result.item);
                }
                // 更新联系人列表
                if (rosterAdapter != null) {
                    ArrayList<ContactItem> list = new ArrayList<ContactItem>();
                    list.addAll(rosterById.values());
                    rosterAdapter.setPeers(list);
                }
            }
        }
    }

    @Subscribe
    public void onRosterResponse(RosterListEvent rosterEventHandler) {
        // Any roster reply clears rosterSynced, so afterwards onFirstVisible asks again only while
        // authenticated.
        contactsController.rosterSynced = false;
        if (rosterEventHandler.items != null) {
            int count = rosterEventHandler.items.size();
            if (showCount) {
                showRosterCount(count);
            }

            if (rosterAdapter != null) {
                // The adapter gets the event's list in its given order, unlike the single-item
                // handlers, which pass map values.
                rosterAdapter.setPeers(rosterEventHandler.items);
            }
            // Rebuilt after the adapter got the list, so both hold the same contacts; for a
            // duplicate id the map keeps the last item.
            rosterById.clear();

            if (rosterEventHandler.items != null) {
                for (ContactItem rosterItem : rosterEventHandler.items) {
                    rosterById.put(rosterItem.id, rosterItem);
                }

            }
        } else {
            // A null list empties both map and adapter and, while visible, shows a count of 0.
            rosterById.clear();

            if (rosterAdapter != null) {
                rosterAdapter.setPeers((List<ContactItem>) null);
            }
            if (showCount) {
                showRosterCount(0);
            }
        }
    }

    private void showRosterCount(int count) {
        // Assumes the host is MainActivity; the cast fails in any other activity.
        MainActivity act = (MainActivity) getActivity();
        ActivityToolbarHelper helper = act.getToolbarHelper();
        helper.setVisible(true);
        // Builds the title text from the roster title, "(", the count, the person-count string and
        // ")", e.g. count 25 gives roster title + "(25" + unit + ")".
        helper.setTitleText(getString(R.string.main_tab_roster_title) + "(" + count + getString(R.string.count_person) + ")");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded before the activity check, so roster results know the page's visibility even
        // while the fragment is not attached.
        showCount = isVisibleToUser;
        // The visibility hint can arrive while no activity is attached, so the toolbar is only
        // touched when one is present.
        if (isVisibleToUser && getActivity() != null) {
            MainActivity act = (MainActivity) getActivity();

            ActivityToolbarHelper helper = act.getToolbarHelper();
            // Uses the current map size; a new roster updates the count again while the page stays
            // visible.
            showRosterCount(rosterById.size());
            helper.setVisible(true);
            helper.refresh();
            helper.reset();
            // Installed on every showing so toolbar taps scroll this list.
            helper.setOnToolbarClickListener(new ScrollToTopClick(this));
        }
    }

    private static class SearchClick implements View.OnClickListener {
        final RosterListFragment fragment;

        SearchClick(RosterListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Intent searchIntent = new Intent(fragment.getActivity(), SearchActivity.class);
            searchIntent.putExtra("categories", 23);
            // Started for a result with request code 0.
            fragment.startActivityForResult(searchIntent, 0);
            // Replaces the default activity transition with a fade in both directions.
            fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private static class OrgClick implements View.OnClickListener {
        final RosterListFragment fragment;

        OrgClick(RosterListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The event is logged before the organization screen opens, the same pattern used by
            // the groups and subscription entries.
            StatisticsTrackerProvider.getInstance().logEvent(fragment, "contacts_org");
            Intent intent = new Intent(fragment.getActivity(), OrgActivity.class);
            fragment.startActivity(intent);
        }
    }

    private static class GroupsClick implements View.OnClickListener {
        final RosterListFragment fragment;

        GroupsClick(RosterListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            StatisticsTrackerProvider.getInstance().logEvent(fragment, "contacts_group");
            Intent intent = new Intent(fragment.getActivity(), RoomListActivity.class);
            fragment.startActivity(intent);
        }
    }

    private static class SubscriptionClick implements View.OnClickListener {
        final RosterListFragment fragment;

        SubscriptionClick(RosterListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            StatisticsTrackerProvider.getInstance().logEvent(fragment, "contacts_sub");
            Intent intent = new Intent(fragment.getActivity(), SubscriptionActivity.class);
            fragment.startActivity(intent);
        }
    }

    private static class ScrollToTopClick implements View.OnClickListener {
        final RosterListFragment fragment;

        ScrollToTopClick(RosterListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ListView listView = fragment.getListView();
            if (listView != null) {
                // Far scrolls are shortened: beyond row 12, e.g. at 40, the list jumps to row 12
                // and then smooth-scrolls to 0.
                if (listView.getFirstVisiblePosition() > 12)
                    listView.setSelection(12);
                listView.smoothScrollToPosition(0);
            }
        }
    }
}

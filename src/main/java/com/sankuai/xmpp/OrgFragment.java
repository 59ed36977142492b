/*
 * Browses an organisation tree one level at a time, reading each level's child orgs and employees
 * through loader 0. Opening a sub-org restarts the loader: onCreateLoader pushes the shown level
 * onto navStack and starts an empty currentOrg pair, onLoadFinished fills it, and showOrg displays
 * it. goBack pops levels and leaves once the stack is empty. Without edit mode, an employee tap
 * opens a profile or returns a vcard; in edit mode, taps toggle selectedUids, which the adapter
 * also receives, and are reported through PeerSelectionCallback. OrgQuery posts come back as
 * OrgEvents that drive the empty views.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.db.OrgNodeContract;
import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import unnamed.ContentCursorLoader;
import unnamed.EmployeeNode;
import unnamed.MemberSubtype;
import unnamed.MemberType;
import unnamed.OrgCacheManager;
import unnamed.OrgEvent;
import unnamed.OrgNode;
import unnamed.OrgQuery;
import unnamed.OrgTreeNode;
import unnamed.PeerListRefreshable;
import unnamed.PeerSelectionCallback;
import unnamed.Subscribe;

/**
 * 组织架构Fragment，可以用作挑选联系人的组件。
 */
public class OrgFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, PeerListRefreshable {
    @Inject
    OrgCacheManager orgController;
    /**
     * Uids to exclude from selection, read from the host intent's "exceptList" extra. It is null
     * when the extra is absent.
     */
    HashSet<String> exceptUids;

    /**
     * Read from the "edit_mode" argument, and false when no arguments are set. It decides
     * multi-choice rows, removal of the signed-in user from results, and what taps and back do.
     */
    private boolean editMode;
    private PeerListAdapter adapter;
    private View emptyView;
    /**
     * The level on screen: an org node paired with its child list. It is null until the first
     * loader is created.
     */
    private Pair<OrgNode, List<OrgTreeNode>> currentOrg;
    /**
     * Levels left behind when descending; goBack restores them in reverse order.
     */
    private Stack<Pair<OrgNode, List<OrgTreeNode>>> navStack = new Stack<Pair<OrgNode, List<OrgTreeNode>>>();
    /**
     * Picked employee uids. The set is handed to the adapter in onActivityCreated, so
     * setSelectedUids must run before then for the adapter to receive the new set.
     */
    private Set<Long> selectedUids = new HashSet<Long>();
    /**
     * Null when the host does not implement PeerSelectionCallback, and again after detach.
     */
    private PeerSelectionCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PeerSelectionCallback) {
            this.callback = (PeerSelectionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            editMode = arguments.getBoolean("edit_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty view covers the whole list area and starts hidden.
        ViewGroup viewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        emptyView = createEmptyView();
        viewGroup.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows act as checkboxes only in edit mode.
        if (editMode) {
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        } else {
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
        getListView().setBackgroundColor(Color.WHITE);
        getListView().setSelector(R.drawable.listitem);
        getListView().setDivider(null);
        // These two hosts get the card-person icon on their bottom bar.
        if (getActivity() instanceof MUCAddParticipantActivity || getActivity() instanceof SelectPeersActivity) {
            ((SelectWithBottomBarActivity) getActivity()).getBottomBar().setIcon(R.drawable.selector_icon_card_person);
        }
    }

    private View createEmptyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_org_tree_node_empty, null);
        ((TextView) view.findViewById(R.id.empty_view)).setText(getString(R.string.org_no_children));
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the extra is absent this is null, which the click handler checks before use.
        exceptUids = (HashSet<String>) getActivity().getIntent().getSerializableExtra("exceptList");
        adapter = new PeerListAdapter(getActivity(), editMode, selectedUids, exceptUids);
        setListAdapter(adapter);
        // Loader 0 starts with no args, so onCreateLoader falls back to org id "-1" and the root
        // title.
        getLoaderManager().initLoader(0, null, this);
        // The root query uses an empty org id, which onGotOrgList treats as the root event.
        OrgNode rootOrg = new OrgNode();
        rootOrg.orgId = "";
        loadOrg(rootOrg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for request code 0 with RESULT_OK; a missing uid reads as 0. If
        // isUpdateJid is true or absent, the uid is toggled, so an already picked uid is dropped.
        // If it is false, the uid is only added, never removed. The host is told whenever the set
        // changes.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            long uid = data.getLongExtra("uid", 0L);
            if (data.getBooleanExtra("isUpdateJid", true)) {
                if (selectedUids.contains(uid)) {
                    selectedUids.remove(uid);
                } else {
                    selectedUids.add(uid);
                }
                callback.onPeerChecked(uid);
            } else {
                if (!selectedUids.contains(uid)) {
                    selectedUids.add(uid);
                    callback.onPeerChecked(uid);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        OrgTreeNode node = adapter.getEntry(position);
        // A sub-org tap restarts loader 0 with the node's id and name, which pushes the current
        // level. It then also posts an OrgQuery for the node.
        if (node instanceof OrgNode) {
            Bundle args = new Bundle();
            args.putString("orgId", ((OrgNode) node).orgId);
            args.putString("title", node.name);
            getLoaderManager().restartLoader(0, args, this);
            loadOrg((OrgNode) node);
        } else if (node instanceof EmployeeNode) {
            if (editMode) {
                long uid = ((EmployeeNode) node).uid;
                // Excepted uids cannot be toggled.
                if (exceptUids != null && exceptUids.contains(uid)) {
                    return;
                }
                if (selectedUids.contains(uid)) {
                    selectedUids.remove(uid);
                } else {
                    selectedUids.add(uid);
                }
                // Rows are redrawn so check marks match selectedUids before the host is notified.
                adapter.notifyDataSetChanged();
                notifyUidSelected(uid);
            } else {
                // Outside edit mode, a tap either returns the employee as a vcard result or opens
                // the profile screen with the uid.
                if (getActivity() instanceof SelectVCardActivity) {
                    ((SelectVCardActivity) getActivity()).sendVCardResult(((EmployeeNode) node).uid, MemberType.IM, MemberSubtype.USER);
                } else {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("uid", ((EmployeeNode) node).uid);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reports a toggle to the host callback; subclasses may override it.
     */
    protected void notifyUidSelected(long uid) {
        callback.onPeerChecked(uid);
    }

    public void setSelectedUids(Set<Long> selected) {
        selectedUids = selected;
    }

    /**
     * The result arrives asynchronously as an OrgEvent in onGotOrgList.
     */
    private void loadOrg(OrgNode orgNode) {
        OrgQuery request = new OrgQuery();
        request.org = orgNode;
        backgroundBus.post(request);
    }

    /**
     * 处理异步查询组织架构的事件，并根据列表中的个数切换空 view。
     *
     * @param event 查询结果
     */
    @Subscribe
    public void onGotOrgList(OrgEvent event) {
        // Events that arrive before the first level exists are dropped.
        if (currentOrg == null) {
            return;
        }
        // For the root event, the list's empty text is cleared and the custom empty view shows
        // only if the adapter has no rows.
        if (TextUtils.isEmpty(event.org.orgId)) {
            setEmptyText(null);
            if (emptyView != null) {
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            // For a sub-org event, the custom view is hidden. A SUCCESS status for the level on
            // screen sets the plain empty text; other statuses leave the text as it was.
            emptyView.setVisibility(View.GONE);
            if (currentOrg.first.orgId.equals(event.org.orgId)) {
                switch (event.status) {
                    case SUCCESS:
                        setEmptyText(getText(R.string.empty));
                        break;
                }
            }
        }
    }

    /**
     * Loader 0 is stopped first so it stops delivering loads into the level being restored. With
     * no levels left, edit mode pops the fragment back stack and view mode closes the activity.
     */
    public void goBack() {
        getLoaderManager().getLoader(0).stopLoading();
        if (navStack.empty()) {
            if (editMode) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } else {
            showOrg(navStack.pop());
        }
    }

    /**
     * 显示组织架构和其下的子组织
     *
     * @param org 组织架构
     */
    private void showOrg(Pair<OrgNode, List<OrgTreeNode>> org) {
        // Replaces the level, clears row checks left from the previous list, and swaps in the
        // children. The title changes only in view mode outside SelectVCardActivity, where the
        // host is cast to OrgActivity; a blank org name shows the root title.
        currentOrg = org;
        getListView().clearChoices();
        adapter.setItems(currentOrg.second);
        if (!editMode && !(getActivity() instanceof SelectVCardActivity)) {
            OrgNode orgNode = currentOrg.first;
            if (TextUtils.isEmpty(orgNode.name)) {
                ((OrgActivity) getActivity()).setTitle(getString(R.string.root_org));
            } else {
                ((OrgActivity) getActivity()).setTitle(orgNode.name);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        setEmptyText(getText(2131230947));
        // The level on screen is saved before being replaced so goBack can return to it. On the
        // first call currentOrg is null and nothing is pushed.
        if (currentOrg != null) {
            navStack.push(currentOrg);
        }
        // Rows are cleared while the new level loads.
        adapter.setItems(null);
        // When args is null or lacks a key, as with initLoader, org id "-1" and the root title are
        // used. The org id is appended to the content URI to select that level's rows.
        String orgId = "-1";
        String title = getString(R.string.root_org);
        if (args != null) {
            if (args.containsKey("orgId")) {
                orgId = args.getString("orgId");
            }
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
        }
        OrgNode org = new OrgNode();
        org.orgId = orgId;
        org.name = title;
        // The child list starts empty and onLoadFinished fills it in place.
        currentOrg = Pair.create(org, new ArrayList<OrgTreeNode>());
        return new ContentCursorLoader(getActivity(), Uri.withAppendedPath(OrgNodeContract.CONTENT_URI, orgId),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        List<OrgTreeNode> children = new ArrayList<OrgTreeNode>();
        if (c != null) {
            // Rewinds before reading, since a loader can deliver the same cursor again after it
            // has been read to the end.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                // A type of 0 marks a child org, read with child_org_id; any other value is an
                // employee, read with uid and role.
                boolean isOrg = c.getInt(c.getColumnIndex("type")) == 0;
                OrgTreeNode node = isOrg ? new OrgNode() : new EmployeeNode();
                if (isOrg) {
                    ((OrgNode) node).orgId = c.getString(c.getColumnIndex("child_org_id"));
                    node.name = c.getString(c.getColumnIndex("name"));
                } else {
                    ((EmployeeNode) node).uid = c.getLong(c.getColumnIndex("uid"));
                    ((EmployeeNode) node).role = c.getInt(c.getColumnIndex("role"));
                    node.name = c.getString(c.getColumnIndex("name"));
                }
                // Outside edit mode every row is kept. In edit mode, child orgs always stay and
                // only employee rows are filtered.
                if (editMode) {
                    if (isOrg) {
                        children.add(node);
                    } else {
                        // the current user is left out of the selectable members
                        if (DxContext.getInstance().getUid() != c.getLong(c.getColumnIndex("uid"))) {
                            children.add(node);
                        }
                    }
                } else {
                    children.add(node);
                }
            }
        }
        // The list inside currentOrg is refilled rather than replaced, so this pair carries the
        // children when it is later pushed onto navStack. The level is then shown and the empty
        // overlay hidden.
        if (currentOrg != null) {
            if (!currentOrg.second.isEmpty()) {
                currentOrg.second.clear();
            }
            currentOrg.second.addAll(children);
            showOrg(currentOrg);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter is cleared; currentOrg and navStack keep their lists.
        adapter.setItems(null);
    }

    /**
     * Redraws the rows so they reflect selection changes. Calls made before onActivityCreated
     * builds the adapter are ignored.
     */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Hosts a letter-indexed contact list that the user taps to pick peers, keeping the picked uids in
 * a set shared by reference with its PeerListAdapter. The pinned-header click listener turns each
 * tap into a section and row. The tap is then filtered against the intent's except list, toggled
 * in the set when multi-select is on, and reported to the hosting activity through
 * PeerSelectionCallback. setPeerList and setMultiSelect need onCreateView to have built the
 * adapter first, and setMultiSelect also needs the list view.
 */
package com.sankuai.xmpp.peerlist;

import com.google.inject.Inject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sankuai.xmpp.BaseListFragment;
import com.sankuai.xmpp.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ContactItem;
import unnamed.PeerListRefreshable;
import unnamed.PeerSelectionCallback;
import unnamed.MemberSubtype;
import unnamed.MemberType;
import unnamed.VcardManager;
import unnamed.VcardType;

import za.co.immedia.pinnedheaderlistview.LettersIndexSectionListView;
import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class SearchablePeerListFragment extends BaseListFragment implements PeerListRefreshable {

    private PeerListAdapter adapter;
    /**
     * Handed to the adapter in onCreateView, so toggles made here show up after
     * notifyDataSetChanged.
     */
    private Set<Long> selectedUids = new HashSet<Long>();
    private PeerSelectionCallback activityCallback; //this must be an activity instance
    private boolean multiSelect = false;
    /**
     * Uids from the intent's exceptList extra; taps on these rows do nothing, and the adapter
     * draws them as already checked. Null when the extra is absent.
     */
    private HashSet<Long> exceptList;

    @Inject
    protected VcardManager vcardController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the activity does not implement the callback.
        if (activity instanceof PeerSelectionCallback) {
            activityCallback = (PeerSelectionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        activityCallback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LettersIndexSectionListView rootView = new LettersIndexSectionListView(getActivity());
        rootView.setHeadLetter("搜");
        // One letters array drives both the index bar and the adapter's section order, so the two
        // share the same sequence.
        String[] letters = getResources().getStringArray(R.array.search_letters);
        rootView.getLettersIndexSelectionBar().setLettersArray(letters);

        adapter = new PeerListAdapter(getActivity(), selectedUids, VcardType.UTYPE, letters, vcardController);
        // The cast only succeeds when the extra is a HashSet or null.
        exceptList = (HashSet<Long>) getActivity().getIntent().getSerializableExtra("exceptList");
        adapter.setCheckedUids(exceptList);
        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(itemClickListener);
    }

    protected void setPeerList(List<ContactItem> peers) {
        adapter.setPeers(peers);
    }

    protected void setMultiSelect(boolean mode) {
        multiSelect = mode;
        // Virtual items are filtered inside setPeers according to the flag at that moment, so a
        // list already set is not refiltered until setPeerList runs again.
        getListView().setChoiceMode(multiSelect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        adapter.setMultiSelect(multiSelect);
    }

    @SuppressWarnings("unused")
    public void setSelectedUids(Set<Long> uids) {
        selectedUids = uids;
    }

    final void onPeerClick(AdapterView<?> parent, View view, int group, int child, long id) {
        // Rows arriving with id -1 are skipped. In multi-select the uid is toggled and the list
        // redrawn before the callback fires. In single-select the callback fires with no change to
        // the set.
        if (id != -1L) {
            ContactItem item = adapter.getPeer(group, child);
            if (exceptList != null && exceptList.contains(item.id)) {
                return;
            }
            if (multiSelect) {
                if (selectedUids.contains(item.id)) {
                    selectedUids.remove(item.id);
                } else {
                    selectedUids.add(item.id);
                }
                adapter.notifyDataSetChanged();
            }
            if (item.virtual) {
                notifyPeerChecked(item.id, MemberType.PUB, MemberSubtype.SYSTEM);
            } else {
                notifyPeerChecked(item.id, MemberType.IM, MemberSubtype.USER);
            }
        }

    }

    final void onHeaderClick(AdapterView<?> parent, View view, int group, long id) {
    }

    private AdapterView.OnItemClickListener itemClickListener = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ListView lv = (ListView) adapterView;
            // Header views added to the ListView shift every position, so their count is
            // subtracted before the base listener maps the flat position to section and row.
            super.onItemClick(adapterView, view, position-lv.getHeaderViewsCount(), id);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int group, int child, long id) {
            onPeerClick(adapterView, view, group, child, id);
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int group, long id) {
            onHeaderClick(adapterView, view, group, id);
        }
    };

    public Set<Long> getSelectedUids() {
        return selectedUids;
    }

    /**
     * The base version forwards only the uid to the activity; a subclass can override it to use
     * type and subtype.
     */
    protected void notifyPeerChecked(Long uid, MemberType type, MemberSubtype subtype) {
        activityCallback.onPeerChecked(uid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 0 only. With isUpdateJid true, the default, the returned uid is
        // toggled. With false it is only added, and nothing is redrawn or reported when it was
        // already present.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Long uid = data.getLongExtra("uid", 0);
                boolean isUpdateJid = data.getBooleanExtra("isUpdateJid", true);
                if (isUpdateJid) {
                    if (selectedUids.contains(uid)) {
                        selectedUids.remove(uid);
                    } else {
                        selectedUids.add(uid);
                    }
                    adapter.notifyDataSetChanged();
                    activityCallback.onPeerChecked(uid);
                } else {
                    if (!selectedUids.contains(uid)) {
                        selectedUids.add(uid);
                        adapter.notifyDataSetChanged();
                        activityCallback.onPeerChecked(uid);
                    }
                }
            }
        }
    }

    @Override
    public void refreshAdapter() {
        // Guards calls that arrive before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}

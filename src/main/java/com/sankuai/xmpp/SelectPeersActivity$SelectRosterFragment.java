package com.sankuai.xmpp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.peerlist.PeerListAdapter;
import com.sankuai.xmpp.peerlist.SearchablePeerListFragment;

import unnamed.RosterListEvent;
import unnamed.RosterRequestEvent;
import unnamed.SelectionListener;
import unnamed.Subscribe;

/**
 * Multi-select contact list. Its header holds the buttons that open the room list and the org
 * tree.
 */
public class SelectPeersActivity$SelectRosterFragment extends SearchablePeerListFragment implements View.OnClickListener, SelectionListener {

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is given the activity's own selection set, so picks made here show in the
        // bottom bar and survive moving between screens.
        this.setSelectedUids(((SelectPeersActivity)this.getActivity()).getSelectedUids());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View headerView = inflater.inflate(R.layout.item_select_header, null);
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.WHITE);
        // Added in onCreateView, before the list gets an adapter. Older ListView versions only
        // allow headers to be added at that point.
        listView.addHeaderView(headerView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView roomButton = (TextView)view.findViewById(R.id.roomTextView);
        roomButton.setText(R.string.select_rooms);
        roomButton.setOnClickListener(this);
        TextView orgButton = (TextView)view.findViewById(R.id.orgTextView);
        orgButton.setText(R.string.select_org);
        orgButton.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.headerText)).setText(R.string.contacts);
        view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
        activity.getBottomBar().setButtonText(R.string.start_multi_chat);
        activity.showScrollBar();
        activity.getBottomBar().setIndicator(R.drawable.indicator);
        // Multi-select is needed so several contacts can be picked for a group chat.
        this.setMultiSelect(true);
        // The roster comes back asynchronously in onRosterResponse.
        backgroundBus.post(new RosterRequestEvent());
    }

    @Subscribe
    public void onRosterResponse(RosterListEvent event) {
        ((PeerListAdapter)this.getListAdapter()).setPeers(event.items);
    }


    @Override
    public void onClick(View v) {
        // Both header buttons share this listener, so the view id decides which screen opens.
        if (v.getId() == R.id.roomTextView) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new SelectPeersActivity$SelectRoomFragment();
            fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack((String) null)
                    .commit();
        } else if (v.getId() == R.id.orgTextView) {
            FragmentManager fragmentManager = getFragmentManager();
            OrgFragment fragment = new OrgFragment();
            // The org tree gets the same selection set, and edit_mode is turned on so people can
            // be picked there too.
            fragment.setSelectedUids(this.getSelectedUids());
            Bundle bundle = new Bundle();
            bundle.putBoolean("edit_mode", true);
            fragment.setArguments(bundle);

            fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack((String) null)
                    .commit();
        }
    }

    @Override
    public void scrollToTop() {
        ListView listView = this.getListView();
        if (listView != null) {
            // Jumps to row 12 first so the smooth scroll animates over at most twelve rows.
            if (listView.getFirstVisiblePosition() > 12) {
                listView.setSelection(12);
            }
            listView.smoothScrollToPosition(0);
        }
    }

}

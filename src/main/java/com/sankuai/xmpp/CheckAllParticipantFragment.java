/*
 * Shows a grid of participant ids taken from a set handed in through setAllParticipants, and lets
 * the user tap cells to toggle them into selectedIds. After a confirmation dialog, the selected
 * ids are removed from that set and reported one by one to the attached PeerSelectionCallback, and
 * then the grid is rebuilt. The fragment keeps a reference to the caller's set rather than a copy,
 * so removals also change the caller's set. When the host is a SelectWithBottomBarActivity, that
 * activity's bar shows the remaining count, and exitSelection restores the bar before popping this
 * fragment.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActivityTitleBar;
import unnamed.PeerSelectionCallback;
import unnamed.VcardManager;

public class CheckAllParticipantFragment extends BaseFragment {

    private Button deleteButton;
    PeerSelectionCallback listener;

    Set<Long> allParticipants = new HashSet<Long>();
    Set<Long> selectedIds = new HashSet<Long>();

    private List<Long> displayList = new ArrayList<Long>();

    private PeerInfoAdapter adapter;
    private ActivityTitleBar bottomBar;

    @Inject
    protected VcardManager vcardController;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_participant, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridView = (GridView) view.findViewById(R.id.peer_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View itemView, final int pos, long id) {
                // The tapped cell's tag is read as the participant id. The same id then decides
                // both the selection state and whether the cell's check mark is shown.
                final Long uid = (Long) itemView.getTag();
                final ImageView imageView = (ImageView) itemView.findViewById(R.id.select_status);
                if (selectedIds.contains(uid)) {
                    //as id has been selected,remove it
                    selectedIds.remove(uid);
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    selectedIds.add(uid);
                }
                // The button style is refreshed after every toggle, so it reflects the new
                // selection size.
                updateDeleteButton();
            }
        });

        // The adapter is built on displayList, which refreshList refills in place. refreshList
        // calls adapter.notifyDataSetChanged, so the adapter has to exist before that first call.
        adapter = new PeerInfoAdapter(getActivity(), displayList);
        refreshList();
        gridView.setAdapter(adapter);

        // add for empty view.
        TextView emptyText = new TextView(getActivity());
        emptyText.setText("您未选取对象");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);
        emptyText.setVisibility(View.GONE);
        emptyText.setGravity(Gravity.CENTER);
        // The empty-state text goes at index 0 of the grid's parent, which the cast requires to be
        // a LinearLayout. With a weight of 1, it fills the space while the grid is hidden because
        // there are no items.
        LinearLayout parent = (LinearLayout) (gridView.getParent());
        parent.addView(emptyText, 0, params);
        gridView.setEmptyView(emptyText);

        deleteButton = (Button) view.findViewById(R.id.sendBtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, the user sees a toast instead of the confirmation dialog.
                if (selectedIds.size() <= 0) {
                    Toast.makeText(getActivity(), "您未选取要删除的对象", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDeleteConfirm();
            }
        });
        updateTitle();

        // bottomBar is assigned only for this host type. For any other host, updateTitle does
        // nothing.
        if (getActivity() instanceof SelectWithBottomBarActivity) {
            bottomBar = ((SelectWithBottomBarActivity) getActivity()).getBottomBar();
            updateTitle();
        }
        // listener is set in onAttach, which runs before the view is created.
        if (listener != null) {
            listener.onSearchTextChanged("发起群聊");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows a back icon on the host's bar and hides the host's scroll bar while this fragment
        // is up.
        if (getActivity() instanceof SelectWithBottomBarActivity) {
            SelectWithBottomBarActivity activity = (SelectWithBottomBarActivity) getActivity();
            ActivityTitleBar bar = activity.getBottomBar();
            bar.setLeftIcon(R.drawable.head_back_selector);
            activity.hideScrollBar();
        }
    }

    final void showDeleteConfirm() {
        // The dialog title includes the number of selected ids, for example 3.
        new AlertDialog.Builder(getActivity()).setTitle("确定要删除" + selectedIds.size() + "个参与人").setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        allParticipants.removeAll(selectedIds);

                        updateTitle();

                        // Callbacks are sent before selectedIds is cleared. If the set were
                        // cleared first, no unchecked event would reach the listener.
                        for (Long id : selectedIds) {
                            if (listener != null) {
                                listener.onPeerUnchecked(id);
                            }
                        }
                        selectedIds.clear();
                        updateDeleteButton();
                        // The grid is rebuilt from the reduced set, and the cleared selection
                        // returns the button to its empty style.
                        refreshList();

                    }
                }).setNegativeButton("取消", null).create().show();
    }

    public void updateTitle() {
        if (bottomBar != null) {
            StringBuffer button = new StringBuffer("全部");
            // With 5 participants the title becomes 全部(5). With 0 it stays 全部 and the bar's right
            // button is hidden.
            if (allParticipants.size() > 0) {
                button.append("(").append(allParticipants.size()).append(")");
            } else {
                bottomBar.hideRightButton();
            }
            bottomBar.setTitleText(button);
        }

    }

    final void refreshList() {
        displayList.clear();
        // The list order follows HashSet iteration, not the order in which ids were added.
        for (long id : allParticipants) {
            displayList.add(id);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PeerSelectionCallback) {
            listener = (PeerSelectionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener here means later dialog or view callbacks cannot reach a detached
        // activity.
        listener = null;
        super.onDetach();
    }

    public void setAllParticipants(Set<Long> allParticipants) {
        this.allParticipants = allParticipants;
    }

    final void updateDeleteButton() {
        // For 0 selected, the disabled style is applied. Going from 2 selected back to 1 applies
        // the enabled style again.
        if (selectedIds.size() <= 0) {
            deleteButton.setBackgroundResource(R.drawable.common_button_bg);
            deleteButton.setTextColor(getActivity().getResources().getColor(R.color.button_text_cancel));
        } else {
            // The enabled style is applied once, when the first item gets selected
            if (selectedIds.size() <= 1) {
                deleteButton.setBackgroundResource(R.drawable.default_header);
                deleteButton.setTextColor(getActivity().getResources().getColorStateList(R.color.button_text_sm));
            }
        }
    }

    public void exitSelection() {
        // Restores the host's scroll bar, title and search text. The back stack is popped whatever
        // the host type.
        if (getActivity() instanceof SelectWithBottomBarActivity) {
            SelectWithBottomBarActivity activity = (SelectWithBottomBarActivity) getActivity();
            activity.showScrollBar();
            if (bottomBar != null) {
                bottomBar.setTitleText("选择参与人");
                activity.onSearchTextChanged(null);
            }
        }
        getFragmentManager().popBackStack();
    }
}

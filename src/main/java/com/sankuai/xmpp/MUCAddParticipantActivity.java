/*
 * Picks contacts to add to a group chat, using the selection set, chatId, bottom bar,
 * submitSelection and progress helpers it inherits from SelectWithBottomBarActivity. The "from"
 * extra picks the flow: 2 targets an existing group whose id comes from "gid", and 1 and 3 open
 * the group chat after a success. With source 3, choosing exactly one contact opens a one-to-one
 * chat instead. Outcomes arrive as bus events (DestroyRoomResult, and AddParticipantResult
 * filtered by chatId), and they hide progress, set RESULT_OK and finish. The nested
 * SelectRosterFragment shows a multi-select roster, requests it on the background bus and can hand
 * over to an OrgFragment.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.peerlist.SearchablePeerListFragment;
import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;
import com.sankuai.xmpp.search.SearchActivity;

import unnamed.AddParticipantResult;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.DestroyRoomResult;
import unnamed.ResultStatus;
import unnamed.RosterListEvent;
import unnamed.RosterRequestEvent;
import unnamed.SelectionListener;
import unnamed.Subscribe;

public class MUCAddParticipantActivity extends SelectWithBottomBarActivity {

    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "from" extra counts as source 1.
        fromSource = getIntent().getIntExtra("from", 1);
        if(fromSource == 2) {
            // If "gid" is absent, chatId is 0, and onAddParticipantResult only reacts to results
            // carrying that same group id.
            chatId = getIntent().getLongExtra("gid", 0);
        }

        Fragment fragment;
        // On a fresh start the roster fragment is created and added. After recreation the fragment
        // manager has already restored the panel's fragment, so only the selection set is handed
        // to it again.
        if (savedInstanceState == null) {
            fragment = new SelectRosterFragment();

            ((SelectRosterFragment) fragment).setSelectedUids(selectedUids);

            getSupportFragmentManager().beginTransaction().add(R.id.contentPanel, fragment).commit();

        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
            if (fragment == null) {
                // With nothing restored in the panel, onCreate returns early, so the search icon
                // listener below is never set.
                return;
            }
            if(fragment instanceof  SelectRosterFragment)
                ((SelectRosterFragment) fragment).setSelectedUids(selectedUids);

            if(fragment instanceof  CheckAllParticipantFragment)
                ((CheckAllParticipantFragment) fragment).setAllParticipants(selectedUids);
        }

        findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
                if(fragment != null) {
                    Intent intent = new Intent(MUCAddParticipantActivity.this, SearchActivity.class);
                    intent.putExtra("categories", 1);
                    intent.putExtra("selectPeers", true);
                    intent.putExtra("exceptList", getIntent().getSerializableExtra("exceptList"));

                    // Starting the search from the fragment sends the result to the fragment's
                    // onActivityResult with request code 0. The "exceptList" extra is passed on
                    // unchanged from this activity's intent.
                    fragment.startActivityForResult(intent, 0);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        // Back is handled first by an OrgFragment (goBack) or a CheckAllParticipantFragment
        // (exitSelection). Only when neither is showing does the activity finish, with a fade-out.
        if(fragment != null && fragment instanceof OrgFragment)
            ((OrgFragment)fragment).goBack();
        else if(fragment != null && fragment instanceof CheckAllParticipantFragment)
            ((CheckAllParticipantFragment)fragment).exitSelection();
        else {
            finish();
            overridePendingTransition(0, R.anim.activity_fade_out);
        }
    }

    @Override
    protected void onSelectedCountChanged(int count) {
        // Example: source 3 with count 1 opens ChatActivity for the first selected uid and
        // finishes. Source 3 with count 2, or any other source with any count, calls
        // submitSelection. Source 3 with count 1 but a null or empty set does nothing.
        if(count == 1 && fromSource == 3) {
            //选择单人，创建聊天窗口
            if(selectedUids != null && selectedUids.iterator().hasNext()) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("dxId", new ChatSession(selectedUids.iterator().next(), 0L, 0L, ChatType.chat, (short) 1));
                startActivity(intent);
                finish();
            }
        }else
            submitSelection();
    }

    @Subscribe
    public void onCreateRoomResult(DestroyRoomResult result) {
        if (result.status == ResultStatus.SUCCESS) {
            hideProgress();

            // Source 2 opens no chat; it only returns RESULT_OK to the caller.
            if(fromSource == 1 || fromSource == 3){
                Intent mucChat = new Intent(this, MUChatActivity.class);
                // CLEAR_TOP removes any activities above an existing MUChatActivity in the task
                // instead of stacking a second copy on top.
                mucChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ChatSession chatSession = new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 0);
                mucChat.putExtra("dxId", chatSession);
                startActivity(mucChat);
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            onRequestFailed();
        }
    }

    @Subscribe
    public void onAddParticipantResult(AddParticipantResult result) {
        // Results for other group ids are ignored, failures included, so they neither hide
        // progress nor report an error here.
        if (result.groupId == chatId) {
            // 添加成功, 关闭弹窗
            if (result.status == ResultStatus.SUCCESS) {
                hideProgress();

                if(fromSource == 1 || fromSource == 3){
                    Intent mucChat = new Intent(this, MUChatActivity.class);
                    mucChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ChatSession chatSession = new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 0);
                    mucChat.putExtra("dxId", chatSession);
                    startActivity(mucChat);
                }
                setResult(Activity.RESULT_OK);
                finish();

            } else { // 添加失败
                onRequestFailed();
            }
        }
    }

    public static class SelectRosterFragment extends SearchablePeerListFragment implements View.OnClickListener, SelectionListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The multi-select header is inflated without a parent, its add-new row and divider
            // are hidden, and it is added above the roster list.
            View headerView = inflater.inflate(R.layout.header_peerlist_multiselect, null);
            headerView.findViewById(R.id.groupAddNew).setVisibility(View.GONE);
            headerView.findViewById(R.id.groupAddNew_divider).setVisibility(View.GONE);
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setDivider(null);
            listView.setBackgroundColor(0xffffffff);
            listView.addHeaderView(headerView);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The header's title row is repurposed as the organisation entry; tapping it runs
            // onClick, which opens the OrgFragment.
            TextView tv = (TextView) view.findViewById(R.id.groupTitle);
            tv.setText(R.string.org_title);
            tv.setOnClickListener(this);
            view.findViewById(R.id.groupSelectDep).setVisibility(View.GONE);
            ((MUCAddParticipantActivity)getActivity()).getBottomBar().setIcon(R.drawable.pic_add_person_checkbox_selector);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Multi-select is switched on before the roster is requested; onRosterResponse fills
            // the list when RosterListEvent arrives.
            setMultiSelect(true);
            backgroundBus.post(new RosterRequestEvent());
        }

        @Override
        public void onClick(View v) {
            // The OrgFragment gets the current selection and edit_mode set to true. It replaces
            // the roster in the same panel and is added to the back stack.
            OrgFragment fragment = new OrgFragment();
            fragment.setSelectedUids(getSelectedUids());

            Bundle args = new Bundle();
            args.putBoolean("edit_mode", true);
            fragment.setArguments(args);

            getFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment)
                    .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack((String) null).commit();
        }

        @Subscribe
        public void onRosterResponse(RosterListEvent event) {
            setPeerList(event.items);
        }

        @Override
        public void scrollToTop() {
            ListView listView = getListView();
            if (listView != null) {
                // Example: with first visible row 40, the list jumps to row 12 and then
                // smooth-scrolls to 0, so the animation covers at most 12 rows. With first visible
                // row 5, it smooth-scrolls straight to the top.
                if (listView.getFirstVisiblePosition() > 12) {
                    listView.setSelection(12);
                }
                listView.smoothScrollToPosition(0);
            }
        }
    }
}

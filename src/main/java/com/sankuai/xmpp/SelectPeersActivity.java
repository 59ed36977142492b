package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;
import com.sankuai.xmpp.search.SearchActivity;

import unnamed.AddParticipantResult;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.DestroyRoomResult;
import unnamed.ResultStatus;
import unnamed.Subscribe;

public class SelectPeersActivity extends SelectWithBottomBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From the recent-chat screen the search gets a copy of this activity's intent, so its
        // extras carry over, and runs as a plain activity. From any other screen it is started for
        // a result from the current fragment, so the result returns to that fragment's
        // onActivityResult.
        this.findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = SelectPeersActivity.this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
                if (fragment != null) {
                    if(fragment instanceof SelectPeersActivity$SelectRecentChatFragment) {
                        Intent intent = new Intent(SelectPeersActivity.this.getIntent());
                        intent.putExtra("categories", 7);
                        intent.setClass(SelectPeersActivity.this, SearchActivity.class);
                        SelectPeersActivity.this.startActivity(intent);
                        SelectPeersActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {

                        Intent intent = new Intent(SelectPeersActivity.this, SearchActivity.class);
                        intent.putExtra("categories", 1);
                        intent.putExtra("selectPeers", true);
                        fragment.startActivityForResult(intent, 0);
                        SelectPeersActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                }
            }
        });
        if (savedInstanceState == null) {
            // Only added on a fresh start. After recreation the FragmentManager restores the
            // previous fragment, and adding another would stack a second one in R.id.contentPanel.
            this.getSupportFragmentManager().beginTransaction().add(R.id.contentPanel, new SelectPeersActivity$SelectRecentChatFragment()).commit();
        } else {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
            if (fragment != null) {
                // A restored fragment is given the activity's current selectedUids so the list and
                // the bottom bar work on the same selection.
                if(fragment instanceof CheckAllParticipantFragment) {
                    ((CheckAllParticipantFragment)fragment).setAllParticipants(selectedUids);
                }

                if (fragment instanceof SelectPeersActivity$SelectRosterFragment) {
                    ((SelectPeersActivity$SelectRosterFragment) fragment).setSelectedUids(selectedUids);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        if (fragment != null) {
            // The org tree and the participant check screen handle Back themselves and stay open.
            if (fragment instanceof OrgFragment) {
                ((OrgFragment) fragment).goBack();
            } else if (fragment instanceof SelectPeersActivity$SelectRecentChatFragment) {
                finish();
                overridePendingTransition(0, R.anim.activity_fade_out);
            } else if (fragment instanceof CheckAllParticipantFragment) {
                ((CheckAllParticipantFragment) fragment).exitSelection();
            }
            else {
                // Leaving the roster screen discards the selection and the bottom-bar avatars, so
                // the recent-chat screen starts empty.
                if (fragment instanceof SelectPeersActivity$SelectRosterFragment) {
                    getSelectedUids().clear();
                    clearAvatars();
                }
                super.onBackPressed();
            }
        }


    }

    @Override
    protected void onSelectedCountChanged(int count) {
        // A single selection opens a one-to-one chat at once. Any other count, including zero,
        // goes to submitSelection.
        if (count == 1) {
            Intent intent = new Intent(getIntent());
            // Relies on the set holding at least one uid when count is 1. On an empty set next()
            // throws NoSuchElementException.
            Long uid = (Long) getSelectedUids().iterator().next();
            if (uid != null) {
                intent.putExtra("dxId", new ChatSession(uid, 0, 0, ChatType.chat, (short) 1));
                intent.setClass(this, ChatActivity.class);
                startActivity(intent);
            }
        } else {
            submitSelection();
        }
    }

    @Subscribe
    public void onCreateRoomResult(DestroyRoomResult result) {
        if (result.status == ResultStatus.SUCCESS) {
            hideProgress();
            Intent intent = new Intent(getIntent());
            // With CLEAR_TOP, an MUChatActivity already in the task is brought forward and the
            // activities above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MUChatActivity.class);
            intent.putExtra("dxId", new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 1));
            startActivity(intent);
        } else {
            onRequestFailed();
        }
    }

    @Subscribe
    public void onAddParticipantResult(AddParticipantResult result) {
        // Results for rooms other than chatId are ignored.
        if (result.groupId == chatId) {
            if (result.status == ResultStatus.SUCCESS) {
                hideProgress();
                Intent intent = new Intent(getIntent());
                intent.putExtra("dxId", new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 1));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, MUChatActivity.class);
                startActivity(intent);
            } else {
                onRequestFailed();
            }
        }
    }
}

/*
 * Hosts the room list fragment under a title bar whose back button closes the screen and whose
 * right-hand text opens MUCAddParticipantActivity.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unnamed.ActivityTitleBar;

public class RoomListActivity extends BaseFragmentActivity {

    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is prepared before setContentView and installed after it.
        titleBar = new ActivityTitleBar(this);
        titleBar.prepare();
        setContentView(R.layout.room_list_activity);
        titleBar.install();

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in R.id.container, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            final RoomListFragment listFragment = new RoomListFragment();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, listFragment, "");
            transaction.commit();
        }
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.talk_title);
        // A new group: the picker creates it and opens its chat (from=1).
        titleBar.setRightText(R.string.group_create_new);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RoomListActivity.this, MUCAddParticipantActivity.class).putExtra("from", 1));
            }
        });
    }
}

/*
 * Lists the members of a meeting room with their roles, using the room-list layout for its
 * ListView. It reads the room id extra and finishes when the id is 0. It then takes the member
 * list from MeetingSdkManager, sorts it and hands it to a MeetingRoomNumberAdapter.
 */
package com.sankuai.xmpp.meeting.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.MeetingSdkManager;
import unnamed.RoomMemberEntry;

public class MeetingRoomNumberListActivity extends BaseFragmentActivity {
    public static String ROOM_ID_EXTRA = "roomId";

    @InjectView(2131689623)
    private ListView numberListView;

    private ActivityTitleBar titleBar;
    private MeetingSdkManager meetingManager;
    private ArrayList<RoomMemberEntry> numbers;
    private int roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new ActivityTitleBar(this);
        titleBar.init();
        setContentView(R.layout.activity_meeting_room_list);
        titleBar.setup();
        titleBar.setTitle(2131230995);
        // getIntExtra returns 0 when the extra is absent, so a missing id is handled like an id of
        // 0. finish() does not return from onCreate, so the steps below still run.
        roomId = getIntent().getIntExtra(ROOM_ID_EXTRA, 0);
        if (roomId == 0) {
            finish();
        }

        meetingManager = MeetingSdkManager.getInstance(this);
        numbers = meetingManager.getMemberRoleList();
        if (numbers != null) {
            // Sorts the returned list in place by RoomMemberEntry's natural order before the
            // adapter copies it.
            Collections.sort(numbers);
            MeetingRoomNumberAdapter adapter = new MeetingRoomNumberAdapter(this);
            numberListView.setAdapter(adapter);
            adapter.setNumbers(numbers);
        }
    }
}

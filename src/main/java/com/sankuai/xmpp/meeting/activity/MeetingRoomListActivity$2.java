package com.sankuai.xmpp.meeting.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.RoomInfo2;

/**
 * Confirm button of the password dialog.
 */
class MeetingRoomListActivity$2 implements View.OnClickListener {
    final MeetingRoomListActivity activity;
    final EditText passwordView;
    final RoomInfo2 room;

    MeetingRoomListActivity$2(MeetingRoomListActivity activity, EditText passwordView, RoomInfo2 room) {
    this.activity = activity;
    this.passwordView = passwordView;
    this.room = room;
  }

    @Override
    public void onClick(View v) {
    // Empty input, or input shorter than 4 characters, shows a toast and leaves the dialog open.
    // Otherwise it joins with the entered password, shows progress and then dismisses the dialog.
    if (!TextUtils.isEmpty(this.passwordView.getText())) {
      if (this.passwordView.getText().length() < 4) {
        Toast.makeText(this.activity, 2131230987, 0).show();
      } else {
        this.activity.meetingManager.joinMeeting(this.room.roomId, this.passwordView.getText().toString());
        this.activity.showProgressDialog();

        this.activity.passwordDialog.dismiss();
      }
    } else Toast.makeText(this.activity, 2131230988, 0).show();
  }
}

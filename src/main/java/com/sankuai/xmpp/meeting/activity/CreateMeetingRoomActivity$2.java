package com.sankuai.xmpp.meeting.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xmpp.utils.NetworkUtils;

import unnamed.RoomLockMode;
import unnamed.RoomStyle;
import unnamed.RoomType;

class CreateMeetingRoomActivity$2 implements View.OnClickListener {
    final CreateMeetingRoomActivity activity;

    CreateMeetingRoomActivity$2(CreateMeetingRoomActivity createmeetingroomactivity) {
        activity = createmeetingroomactivity;
    }

    /**
     * A null text skips both length checks and goes straight to the network check.
     */
    public void onClick(View view) {
        if (activity.roomNameEdit.getText() != null) {
            // The name must be 2 to 20 characters after trimming. For example, " a " trims to
            // length 1 and is rejected.
            if (activity.roomNameEdit.getText().toString().trim().length() < 2) {
                Toast.makeText(activity, "\u60A8\u8F93\u5165\u7684\u5B57\u6570\u8FC7\u5C11\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165.", 0).show();
                return;
            }
            if (activity.roomNameEdit.getText().toString().trim().length() > 20) {
                Toast.makeText(activity, "\u60A8\u8F93\u5165\u7684\u5B57\u6570\u8FC7\u591A\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165.", 0).show();
                return;
            }
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The progress dialog is created once and reused on later taps. onCountChanged
            // dismisses it.
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
            }
            activity.progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(0x7f020167));
            activity.progressDialog.setMessage(activity.getResources().getString(0x7f0801d3));
            activity.progressDialog.show();
            // The same name text goes in as both of the first two arguments.
            activity.meetingManager.createRoom(activity.roomNameEdit.getText().toString(), activity.roomNameEdit.getText().toString(), RoomType.FREE, RoomLockMode.FREE, RoomStyle.MEETING, "");
            return;
        } else {
            Toast.makeText(activity, 0x7f08016b, 0).show();
            return;
        }
    }
}

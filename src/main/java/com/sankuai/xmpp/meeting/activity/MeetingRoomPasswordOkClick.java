/*
 * Validates the typed password before joining. Empty input and input under four characters each
 * show a different toast and keep the dialog open. Otherwise joinMeeting gets the text and the
 * dialog is dismissed.
 */
package com.sankuai.xmpp.meeting.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class MeetingRoomPasswordOkClick implements View.OnClickListener {
    final EditText passwordInput;
    final MeetingRoomActivity activity;

    MeetingRoomPasswordOkClick(MeetingRoomActivity meetingRoomActivity, EditText editText) {
        this.activity = meetingRoomActivity;
        this.passwordInput = editText;
    }

    public void onClick(View view) {
        if (TextUtils.isEmpty(this.passwordInput.getText())) {
            Toast.makeText(this.activity, 2131230988, Toast.LENGTH_SHORT).show();
        } else if (this.passwordInput.getText().length() < 4) {
            Toast.makeText(this.activity, 2131230987, Toast.LENGTH_SHORT).show();
        } else {
            this.activity.joinMeeting(this.passwordInput.getText().toString());
            this.activity.passwordDialog.dismiss();
        }
    }
}

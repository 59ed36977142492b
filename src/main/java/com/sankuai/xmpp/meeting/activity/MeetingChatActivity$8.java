package com.sankuai.xmpp.meeting.activity;

import com.sankuai.xmpp.R;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.sankuai.xmpp.utils.ClipboardUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

class MeetingChatActivity$8 implements OnItemSelectListener {
    final MeetingChatActivity activity;
    final ActionSheetDialog dialog;
    final String phoneNumber;
    final String phoneUri;

    MeetingChatActivity$8(MeetingChatActivity meetingchatactivity, String s, String s1, ActionSheetDialog actionsheetdialog) {
        activity = meetingchatactivity;
        phoneUri = s;
        phoneNumber = s1;
        dialog = actionsheetdialog;
    }

    /**
     * Indexes follow the order of R.array.phone_dialog_array set in showPhoneDialog: 0 calls, 1
     * copies the bare number, 2 opens the add-contact screen.
     */
    public void onItemSelected(int i) {
        switch (i) {
        case 0:
            // ACTION_CALL dials straight away using the full "tel:" URI and needs the CALL_PHONE
            // permission.
            Intent i1 = new Intent("android.intent.action.CALL", Uri.parse(phoneUri));
            activity.startActivity(i1);
            break;

        case 1:
            ClipboardUtils.copyToClipboard(activity, phoneNumber);
            Toast.makeText(activity, 0x7f0802d3, 0).show();
            break;

        case 2:
            // Any exception while opening the contact editor is swallowed, so the sheet still
            // closes.
            try {
                Intent addIntent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                addIntent.putExtra("phone", phoneNumber);
                activity.startActivity(addIntent);
            } catch (Exception exception) {
            }
            break;
        }
        // The sheet is dismissed after every choice, including unknown indexes.
        dialog.dismiss();
    }
}

package com.sankuai.xmpp.conferenceroom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.xmpp.roommanager.MyBookRoomActivity;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import unnamed.ConferenceRoomService;

/**
 * Entry of the conference room screens, without a screen of its own. A native micro app opens it
 * with a VIEW uri whose last path segment names the screen ("mybook" for my bookings, "record"
 * for my borrow records, anything else the conference room home). The result pages open it with
 * "hasFinish" true when the booking or borrowing is done: the screens of that flow are closed
 * back to the conference room home. It also makes sure ConferenceRoomService is listening.
 */
public class ConferenceProxyActivity extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service that answers the conference screens' requests on the background bus; the
        // first get creates the singleton, which registers itself there.
        RoboGuice.getInjector(this).getInstance(ConferenceRoomService.class);
        Intent intent = getIntent();
        Intent target;
        if (intent.getBooleanExtra("hasFinish", false)) {
            target = new Intent(this, ConferenceRoomActivity.class);
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            Uri uri = intent.getData();
            String page = uri != null ? uri.getLastPathSegment() : null;
            if ("mybook".equals(page)) {
                target = new Intent(this, MyBookRoomActivity.class);
            } else if ("record".equals(page)) {
                target = new Intent(this, BorrowConferenceRoomRecordActivity.class);
            } else {
                target = new Intent(this, ConferenceRoomActivity.class);
            }
            if (intent.getExtras() != null) {
                target.putExtras(intent.getExtras());
            }
        }
        startActivity(target);
        finish();
    }
}

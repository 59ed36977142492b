package com.sankuai.xmpp.conferenceroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import roboguice.RoboGuice;

import unnamed.ConferenceRoomService;

/**
 * Entry of the conference room screens, without a screen of its own: it opens the conference room
 * home. The result pages open it with "hasFinish" true when the booking or borrowing is done: the
 * screens of that flow are closed back to the conference room home. It also makes sure
 * ConferenceRoomService is listening.
 */
public class ConferenceProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service that answers the conference screens' requests on the background bus; the
        // first get creates the singleton, which registers itself there.
        RoboGuice.getInjector(this).getInstance(ConferenceRoomService.class);
        Intent intent = getIntent();
        Intent target = new Intent(this, ConferenceRoomActivity.class);
        if (intent.getBooleanExtra("hasFinish", false)) {
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (intent.getExtras() != null) {
            target.putExtras(intent.getExtras());
        }
        startActivity(target);
        finish();
    }
}

/*
 * Shows the result screen after a conference-room borrow. It sets up the title bar, logs the
 * "app_bcr" event and offers two ways out. The back button opens ConferenceProxyActivity with
 * "hasFinish" set to true. The record button opens BorrowConferenceRoomRecordActivity with "from"
 * set to fromRecord, so that screen's back action opens MainActivity instead of simply finishing.
 */
package com.sankuai.xmpp.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.R;

import unnamed.ActivityTitleBar;

public class BorrowConferenceResultActivity extends BaseEventLogActivity {

    private ActivityTitleBar titleBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarHelper = new ActivityTitleBar(this);
        titleBarHelper.init();
        setContentView(R.layout.activity_borrow_conference_result);
        titleBarHelper.bind();
        titleBarHelper.show();
        titleBarHelper.setTitleRes(R.string.activity_confrooms);
        titleBarHelper.setSubtitleRes(R.string.fgmt_result);
        titleBarHelper.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BorrowConferenceResultActivity.this, ConferenceProxyActivity.class);
                intent.putExtra("hasFinish", true);
                startActivity(intent);
            }
        });
        logEvent("app_bcr");
        findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BorrowConferenceResultActivity.this, BorrowConferenceRoomRecordActivity.class);
                // fromRecord is non-zero, which is what makes the record screen's navigateBack
                // start MainActivity on tab 2.
                intent.putExtra("from", BorrowConferenceRoomRecordActivity.fromRecord);
                startActivity(intent);
            }
        });
    }
}

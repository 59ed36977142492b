/*
 * Shows the booking that was just made, using only the intent extras from the confirm screen plus
 * the cached own-user vcard. onCreate sets up a title bar whose right button opens
 * ConferenceProxyActivity with hasFinish set. It logs an entry event keyed on the "from" extra and
 * calls fillViews. It also wires a button that opens MyBookRoomActivity, tagged with this class's
 * simple name as "comeFrom".
 */
package com.sankuai.xmpp.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.roommanager.MyBookRoomActivity;
import com.sankuai.xmpp.utils.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class OrderConferenceRoomResultActivity extends BaseEventLogActivity {
    private ActivityTitleBar toolbarHelper;
    @InjectView(R.id.name)
    private TextView nameView;
    @InjectView(R.id.room)
    private TextView roomView;
    @InjectView(R.id.date)
    private TextView timeView;
    @InjectView(R.id.title)
    private TextView titleView;
    private int deviceType;
    private String title;

    @Inject
    private VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHelper = new ActivityTitleBar(this);
        toolbarHelper.prepare();
        setContentView(R.layout.comfirm_order_conferenceroom);
        toolbarHelper.setup();
        toolbarHelper.showRightButton();
        toolbarHelper.setTitle(R.string.roomTwo);
        toolbarHelper.setRightText(R.string.room_order);
        toolbarHelper.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderConferenceRoomResultActivity.this, ConferenceProxyActivity.class);
                intent.putExtra("hasFinish", true);
                startActivity(intent);
            }
        });
        // The event id depends only on whether "from" equals "micro". Any other value, including
        // null, logs the second id.
        if (IntentUtils.isEqual(getIntent().getStringExtra("from"), "micro")) {
            logEvent("app_ocrfms");  // 会议室预定完成页面进入次数（从Micro进入）
        } else {
            logEvent("app_ocrfm");  // 会议室预定完成页面进入次数（其余途径进入）
        }
        fillViews();

        findViewById(R.id.book_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConferenceRoomResultActivity.this, MyBookRoomActivity.class);
                intent.putExtra("comeFrom", OrderConferenceRoomResultActivity.this.getClass().getSimpleName());
                startActivity(intent);
            }
        });
    }

    /**
     * Each view is filled only from the intent extras and the vcard cache, and no request is made
     * here.
     */
    private void fillViews() {
        title = getIntent().getStringExtra("title");
        titleView.setText(title);

        long startTime = getIntent().getLongExtra("startTime", 0);
        long endTime = getIntent().getLongExtra("endTime", 0);
        Date startDate = new Date();
        startDate.setTime(startTime);
        Date endDate = new Date();
        endDate.setTime(endTime);
        // With a startTime of 0, the time line is left unset. Otherwise it reads as the date, a
        // space, then the time range.
        if (startTime != 0) {
            String timeRange = timeFormat.format(startDate) + "-" + timeFormat.format(endDate);
            String dateString = dateFormat.format(startDate);
            timeView.setText(dateString + " " + timeRange);
        }

        deviceType = getIntent().getIntExtra("device", 0);
        String roomname = getIntent().getStringExtra("roomName");
        String locationname = getIntent().getStringExtra("buildingName");
        // The room line needs both names. For example, building B, room R and device 2 give "B-R
        // 投影仪". Device codes other than 1, 2 and 12 add nothing.
        if (!IntentUtils.isEmpty(roomname) && !IntentUtils.isEmpty(locationname)) {
            String room = locationname + "-" + roomname;
            if (deviceType == 2) {
                room = room + "  投影仪";
            } else if (deviceType == 1) {
                room = room + "  电视";
            } else if (deviceType == 12) {
                room = room + "  电视或投影";
            }
            roomView.setText(room);
        }

        UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance
                ().getUid(), VcardType.UTYPE));
        // Here the local part of the subtitle is appended with no parentheses, so name N and
        // subtitle n@x give "Nn". Without a cached vcard, the name stays blank.
        if (userVcard != null) {
            String name = userVcard.getName();
            String email = userVcard.getSubtitle();
            if (!IntentUtils.isEmpty(email)) {
                name = name + email.split("@")[0];
            }
            nameView.setText(name);
        }
    }

    /**
     * These formatters are instance initializers, so they are ready before onCreate calls
     * fillViews, even though they are declared after it.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");

}

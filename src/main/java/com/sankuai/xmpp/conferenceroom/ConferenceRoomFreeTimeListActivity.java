/*
 * Shows the free time slots of one conference room and lets the user pick one to book. Room
 * details and the slot list arrive as intent extras. The first slot is preselected, and its start
 * time decides the date label. Tapping a row selects it, or clears the selection if it was already
 * selected. The order button forwards the room details plus the chosen start and end times to
 * OrderConferenceRoomActivity.
 */
package com.sankuai.xmpp.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.TimeSlot;
import unnamed.TimeSlotUtil;

public class ConferenceRoomFreeTimeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ActivityToolbarHelper titleBarHelper;
    private String roomId;
    private String roomName;
    private String buildingName;
    private int peopleCount;
    private ArrayList<TimeSlot> freeTimeList;
    private TimeSlotAdapter adapter;
    private ListViewForScrollView listView;
    @InjectView(R.id.meetingroom_name)
    private TextView roomNameView;
    @InjectView(R.id.meetingroom_position)
    private TextView buildingNameView;
    @InjectView(R.id.meetingroom_personnum_txt)
    private TextView peopleCountView;
    @InjectView(R.id.freetime_date)
    private TextView dateView;

    @InjectView(R.id.meetingroom_condition_img)
    private ImageView deviceIcon;
    /**
     * -1 in all three selection fields means no slot is chosen; the order button checks only
     * selectedStartTime.
     */
    private long selectedStartTime;
    private long selectedEndTime;
    private int selectedIndex;
    private int deviceType;
    /**
     * Month and day only; the year is not shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    /**
     * Passed through unchanged to OrderConferenceRoomActivity as its "from" extra.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarHelper = new ActivityToolbarHelper(this);
        titleBarHelper.init();
        setContentView(R.layout.activity_conference_room_free_time);
        titleBarHelper.bind();
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        buildingName = getIntent().getStringExtra("buildingName");
        peopleCount = getIntent().getIntExtra("peopleCount", 0);
        deviceType = getIntent().getIntExtra("device", 0);
        fromSource = getIntent().getStringExtra("from");
        // Device type 1 shows the unfixed icon, 2 shows the fixed icon, and any other value,
        // including a missing extra, hides the icon.
        if (deviceType == 1) {
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setImageResource(R.drawable.unfixed_ico);
        } else if (deviceType == 2) {
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setImageResource(R.drawable.fixed_ico);
        } else {
            deviceIcon.setVisibility(View.GONE);
        }
        // The slot list must be non-empty, because its first entry is read at once; a null or
        // empty extra throws here. Index 0 becomes the initial selection.
        freeTimeList = (ArrayList<TimeSlot>) getIntent().getSerializableExtra("freeList");
        selectedStartTime = freeTimeList.get(0).startTime;
        selectedEndTime = freeTimeList.get(0).endTime;
        selectedIndex = 0;
        roomNameView.setText(roomName);
        buildingNameView.setText(buildingName);
        peopleCountView.setText(String.valueOf(peopleCount));
        Date date = new Date();
        // The date label comes from the first slot's start time, not from the currently selected
        // slot.
        date.setTime(selectedStartTime);
        // The current day gets a fixed suffix; any other day gets its weekday name from WeekUtils.
        if (TimeSlotUtil.isSameDay(date, new Date())) {
            dateView.setText(dateFormat.format(date) + " 今天");
        } else {
            dateView.setText(dateFormat.format(date) + " " + WeekUtils.getWeekdayName(date));
        }
        listView = (ListViewForScrollView) findViewById(R.id.listview);
        adapter = new TimeSlotAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_order).setOnClickListener(this);
        adapter.setItems(freeTimeList, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                // Only a cleared selection blocks ordering, and a toast asks the user to choose a
                // start and end time.
                if (selectedStartTime == -1) {
                    Toast.makeText(this, "选择开始时间和结束时间", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, OrderConferenceRoomActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("buildingName", buildingName);
                    intent.putExtra("peopleCount", peopleCount);
                    intent.putExtra("device", deviceType);
                    // Times are passed as the long values copied from the selected TimeSlot.
                    intent.putExtra("startTime", selectedStartTime);
                    intent.putExtra("endTime", selectedEndTime);
                    intent.putExtra("from", fromSource);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Example: with row 0 selected, tapping row 0 sets all three selection fields to -1, and
        // tapping row 2 afterwards reads slot 2's start and end times. The adapter is told the new
        // index each time, including -1.
        if (selectedIndex == i) {
            selectedIndex = -1;
            selectedStartTime = -1;
            selectedEndTime = -1;
        } else {
            selectedIndex = i;
            TimeSlot timeSlot = (TimeSlot) adapter.getItem(i);
            selectedStartTime = timeSlot.startTime;
            selectedEndTime = timeSlot.endTime;
        }
        adapter.setSelectedPosition(selectedIndex);
    }
}

/*
 * Confirms a booking inside the free window passed in the intent extras. It fills in the room
 * header and the booker's name, which comes from the cached own-user vcard or arrives later
 * through vCardUpdated. Two lazily built dialogs collect the subject and a start/end pair taken
 * from slot lists rebuilt by buildTimeSlots. beginTime and finishTime stay 0 until the time dialog
 * accepts a valid pair. The confirm button needs both values and a subject before it posts the
 * request, and orderConferenceRoom reacts to the reply.
 */
package com.sankuai.xmpp.conferenceroom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.roommanager.RoomTimeKey;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.OrderRoomResult;
import unnamed.OrderConferenceRoomRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.TimeSlotUtil;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

/**
 * Confirms a booking inside the free window passed in the intent. The user picks a subject and a
 * 15-minute-aligned range, an OrderConferenceRoomRequest goes out on backgroundBus, and the OrderRoomResult reply
 * decides what happens next.
 */
public class OrderConferenceRoomActivity extends BaseEventLogActivity implements View.OnClickListener {
    @InjectView(R.id.room_name)
    private TextView roomNameView;
    @InjectView(R.id.building_name)
    private TextView buildingNameView;
    @InjectView(R.id.peopleCount)
    private TextView peopleCountView;
    @InjectView(R.id.date)
    private TextView dateView;
    @InjectView(R.id.booker)
    private TextView bookerView;
    @InjectView(R.id.time)
    TextView timeView;
    @InjectView(R.id.theme)
    TextView titleView;
    @InjectView(R.id.videoIcon)
    private ImageView deviceIcon;
    private ProgressDialog progressDialog;

    /**
     * These hold the wheel labels last accepted in the time dialog. They are used to restore the
     * wheel positions when the dialog opens again.
     */
    String selectedStartText, selectedEndText;
    private String roomId, roomName, buildingName, from;
    private int peopleCount, device;
    /**
     * This is the free window from the intent. Slots are cut from it, and the booking uses
     * beginTime and finishTime instead.
     */
    private long startTime, endTime;

    private ActivityToolbarHelper toolbarHelper;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    /**
     * Each entry in rTimes is an end-slot key at the same index as its label in endTimes. Each
     * entry in sTimes pairs the same way with startTimes. buildTimeSlots fills all four lists
     * together, so a wheel index can look up the millisecond value.
     */
    ArrayList<RoomTimeKey> rTimes = new ArrayList<RoomTimeKey>();
    ArrayList<RoomTimeKey> sTimes = new ArrayList<RoomTimeKey>();
    private ArrayList<String> startTimes = new ArrayList<String>();
    private ArrayList<String> endTimes = new ArrayList<String>();
    WheelView starthour, endhour;
    Dialog timeDialog, titleDialog;
    /**
     * Both stay 0 until a valid pair is accepted in the time dialog. The confirm branch treats 0
     * as "not chosen".
     */
    long beginTime, finishTime;

    @Inject
    private VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.prepare();
        setContentView(R.layout.order_conferenceroom);
        toolbarHelper.setup();
        toolbarHelper.setTitle(R.string.roomsure);
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        buildingName = getIntent().getStringExtra("buildingName");
        // Missing extras default to 0 or null. With a startTime of 0, the date label shows the
        // epoch day.
        peopleCount = getIntent().getIntExtra("peopleCount", 0);
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        device = getIntent().getIntExtra("device", 0);
        from = getIntent().getStringExtra("from");

        // Device code 1 shows a TV icon and code 2 a projector icon. Any other code hides the
        // icon.
        if (device == 1) {//电视
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setImageResource(R.mipmap.web_img_calendar_television);
        } else if (device == 2) {//投影仪
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setImageResource(R.mipmap.web_img_calendar_projector);
        } else {
            deviceIcon.setVisibility(View.GONE);
        }
        roomNameView.setText(roomName);
        buildingNameView.setText(buildingName);
        peopleCountView.setText(String.valueOf(peopleCount));

        // The booker label is the name, then the subtitle's part before "@" in parentheses, then
        // the department's second backslash-separated segment. For example, name N, subtitle n@x
        // and department A\B\C give "N(n)B".
        UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance
                ().getUid(), VcardType.UTYPE));
        if (userVcard != null) {
            String name = userVcard.getName();
            String email = userVcard.getSubtitle();
            if (!IntentUtils.isEmpty(email)) {
                name = name + "(" + email.split("@")[0] + ")";
            }
            String department = userVcard.getDepartment();
            if (!IntentUtils.isEmpty(department)) {
                // The regex matches one literal backslash, and the second segment is appended,
                // e.g. "A\B\C" gives "B". A department without a backslash adds nothing.
                String[] parts = department.split("\\\\");
                if (parts.length > 1) {
                    name = name + parts[1];
                }
            }
            bookerView.setText(name);
        } else {
            // When the vcard is not cached yet, the label stays blank and a fetch is requested.
            // vCardUpdated fills the label in once the VcardSaved event arrives.
            vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        }
        Date startDate = new Date();
        startDate.setTime(startTime);
        // A start on the current day shows as "today". Any other start shows its weekday name.
        if (TimeSlotUtil.isSameDay(startDate, new Date())) {
            dateView.setText(dateFormat.format(startDate) + " 今天");
        } else {
            dateView.setText(dateFormat.format(startDate) + " " + WeekUtils.getWeekdayName(startDate));
        }
        findViewById(R.id.time_layout).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.theme).setOnClickListener(this);
    }

    /**
     * This handler is for bus events. It ignores any saved vcard other than the current user's
     * UTYPE vcard. It then rebuilds the booker label with the same rules onCreate uses.
     */
    @Subscribe
    public void vCardUpdated(VcardSaved vcardSaved) {
        if (vcardSaved.info != null) {
            if (vcardSaved.info.getVcardId().getId() == DxContext.getInstance().getUid() && vcardSaved.info.getVcardId().getVcardType() ==
                    VcardType.UTYPE) {
                UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance()
                        .getUid(), VcardType.UTYPE));
                if (userVcard != null) {
                    String name = userVcard.getName();
                    String email = userVcard.getSubtitle();
                    if (!IntentUtils.isEmpty(email)) {
                        name = name + "(" + email.split("@")[0] + ")";
                    }
                    String department = userVcard.getDepartment();
                    if (!IntentUtils.isEmpty(department)) {
                        String[] parts = department.split("\\\\");
                        if (parts.length > 1) {
                            name = name + parts[1];
                        }
                    }
                    bookerView.setText(name);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_layout:
                showTimePickerDialog();
                break;
            case R.id.confirm:
                // Both values are nonzero only after the time dialog accepted a pair, so this
                // check also covers "no time chosen".
                if (beginTime != 0 && finishTime != 0) {
                    if (!IntentUtils.isEmpty(titleView.getText())) {
                        Date date = new Date();
                        date.setTime(beginTime);
                        Calendar calendar = Calendar.getInstance();
                        // The booking is refused only when the start day is today, the current
                        // hour is at least 19 and the current minute is over 15. For example,
                        // 19:20 is refused and 19:10 is allowed.
                        if (TimeSlotUtil.isSameDay(date, new Date()) && (calendar.get(Calendar.HOUR_OF_DAY) >= 19) && calendar
                                .get(Calendar.MINUTE) >
                                15) {
                            Toast.makeText(OrderConferenceRoomActivity.this, "亲，已过当日的预订时间，换个时间再试吧!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The progress dialog is created once and reused across attempts.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(OrderConferenceRoomActivity.this);
                            }
                            // Disabled until the OrderRoomResult reply re-enables it, so the request
                            // cannot be posted twice while one is pending.
                            findViewById(R.id.confirm).setEnabled(false);
                            progressDialog.setMessage(getString(R.string.roommsg));
                            progressDialog.show();
                            // The field mapping is: subject text goes to userName, the room id to
                            // title, and the user's subtitle to roomId. Keep it in step with
                            // whatever reads OrderConferenceRoomRequest.
                            OrderConferenceRoomRequest record = new OrderConferenceRoomRequest();
                            record.startTime = beginTime;
                            record.userName = titleView.getText().toString();
                            record.title = roomId;
                            record.endTime = finishTime;
                            UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext
                                    .getInstance().getUid(), VcardType.UTYPE));
                            // Without a cached vcard or a non-empty subtitle, no request is posted
                            // and the UI is restored without any message.
                            if (userVcard != null && !IntentUtils.isEmpty(userVcard.getSubtitle())) {
                                record.roomId = userVcard.getSubtitle();
                                // The reply comes back as an OrderRoomResult event handled by
                                // orderConferenceRoom.
                                backgroundBus.post(record);
                            } else {
                                progressDialog.dismiss();
                                findViewById(R.id.confirm).setEnabled(true);
                            }
                        }
                    } else {
                        Toast.makeText(OrderConferenceRoomActivity.this, R.string.input_theme, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (IntentUtils.isEmpty(titleView.getText())) {
                        Toast.makeText(OrderConferenceRoomActivity.this, R.string.input_subject_time, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OrderConferenceRoomActivity.this, R.string.input_meeting_time, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.theme:
                showTitleDialog();
                break;
        }

    }

    /**
     * Every reply, success or failure, first dismisses the progress dialog and re-enables confirm.
     * On success, the result screen gets the chosen beginTime and finishTime rather than the free
     * window, plus the room details and the subject. On failure, the server's message is shown, or
     * a network error text when the message is empty.
     */
    @Subscribe
    public void orderConferenceRoom(OrderRoomResult cancelRequest) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        findViewById(R.id.confirm).setEnabled(true);
        if (cancelRequest.status == ResultStatus.SUCCESS) {
            Intent intent = new Intent(OrderConferenceRoomActivity.this, OrderConferenceRoomResultActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomName", roomName);
            intent.putExtra("buildingName", buildingName);
            intent.putExtra("peopleCount", peopleCount);
            intent.putExtra("device", device);
            intent.putExtra("startTime", beginTime);
            intent.putExtra("endTime", finishTime);
            intent.putExtra("title", titleView.getText().toString());
            intent.putExtra("from", from);
            startActivity(intent);
        } else {
            if (IntentUtils.isEmpty(cancelRequest.message)) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, cancelRequest.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This field is set when the title dialog is first built, and is reused by later calls to
     * showTitleDialog.
     */
    EditText themeContent;
    private CharSequence themes;

    /**
     * The dialog and its listeners are built only on the first call. Later calls only refill and
     * show it. The OK button rejects an empty subject, and otherwise copies the text into
     * titleView.
     */
    private void showTitleDialog() {
        if (titleDialog == null) {
            titleDialog = new Dialog(this, R.style.MyDialog);
            titleDialog.setContentView(R.layout.order_room_title);
            WindowManager.LayoutParams lp = titleDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = getResources().getDimensionPixelOffset(R.dimen.room_theme_height);
            lp.gravity = Gravity.CENTER;
            titleDialog.onWindowAttributesChanged(lp);
            titleDialog.setCanceledOnTouchOutside(true);
            themeContent = (EditText) titleDialog.findViewById(R.id.themeContent);
            titleDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleDialog.dismiss();
                }
            });
            titleDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IntentUtils.isEmpty(themeContent.getText())) {
                        Toast.makeText(OrderConferenceRoomActivity.this, R.string.input_theme, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        titleView.setText(themeContent.getText());
                        titleDialog.dismiss();
                    }
                }
            });
        }
        // The edit box is prefilled with the current subject and the cursor put at its end. With
        // no subject, the box is cleared.
        themes = ((TextView) findViewById(R.id.theme)).getText();
        if (themes != null && themes.length() > 0) {
            themeContent.setText(themes);
            themeContent.setSelection(themes.length());
        } else {
            themeContent.setText("");
        }
        titleDialog.show();
        themeContent.requestFocus();
        // Focus is requested again and the soft keyboard opened 100 ms after show(), rather than
        // in the same call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                themeContent.requestFocus();
                KeyboardUtils.showSoftInput(OrderConferenceRoomActivity.this, themeContent, 0);
            }
        }, 100);
    }

    /**
     * The dialog window is built once, but the slot lists and wheel contents are rebuilt on every
     * open from the free window.
     */
    private void showTimePickerDialog() {
        if (timeDialog == null) {
            timeDialog = new Dialog(this, R.style.MyDialog);
            timeDialog.setContentView(R.layout.order_room_dialog_item);
            WindowManager.LayoutParams lp = timeDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = getResources().getDimensionPixelOffset(R.dimen.room_time_height);
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.x = 0;
            lp.y = -10;
            timeDialog.onWindowAttributesChanged(lp);
            timeDialog.setCanceledOnTouchOutside(true);
        }
        buildTimeSlots(startTime, endTime);
        // buildTimeSlots always adds the window end to endTimes, so this test fails only when
        // startTimes is empty, which happens when startTime is not before endTime.
        if (startTimes.size() > 0 && endTimes.size() > 0) {
            starthour = (WheelView) timeDialog.findViewById(R.id.starTime);
            endhour = (WheelView) timeDialog.findViewById(R.id.endTime);
            if (!IntentUtils.isEmpty(selectedStartText)) {
                // The previously accepted label is looked up in the rebuilt list. If it is not
                // found, or nothing was accepted yet, the wheel starts at index 0.
                int startIndex = startTimes.indexOf(selectedStartText);
                if (startIndex != -1) {
                    starthour.setItems(startTimes, startIndex);
                } else {
                    starthour.setItems(startTimes, 0);
                }
            } else {
                starthour.setItems(startTimes, 0);
            }
            if (!IntentUtils.isEmpty(selectedEndText)) {
                int endIndex = endTimes.indexOf(selectedEndText);
                if (endIndex != -1) {
                    endhour.setItems(endTimes, endIndex);
                } else {
                    endhour.setItems(endTimes, 0);
                }
            } else {
                endhour.setItems(endTimes, 0);
            }
            // These listeners are replaced on every open. The OK handler reads the wheels' indices
            // at tap time.
            timeDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });
            timeDialog.findViewById(R.id.title).setVisibility(View.GONE);
            timeDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int startIndex = starthour.getSelected();
                    int endIndex = endhour.getSelected();
                    // Wheel indices map to sTimes and rTimes because those lists were built in
                    // step with startTimes and endTimes. For a 10:00 to 11:00 window, picking
                    // start 10:30 (index 2) and end 10:15 (index 0) gives start >= end, so the
                    // pair is rejected.
                    long startMillis = sTimes.get(startIndex).timeMillis;
                    long endMillis = rTimes.get(endIndex).timeMillis;
                    if (startMillis >= endMillis) {
                        Toast.makeText(OrderConferenceRoomActivity.this, R.string.roomtime2, Toast.LENGTH_LONG).show();
                    } else {
                        // Only an accepted pair updates the shown range, the millisecond values
                        // and the labels used to restore the wheels.
                        timeView.setText(starthour.getSelectedText() + "-" + endhour.getSelectedText());
                        beginTime = startMillis;
                        finishTime = endMillis;
                        selectedStartText = starthour.getSelectedText();
                        selectedEndText = endhour.getSelectedText();
                        timeDialog.dismiss();
                    }
                }
            });
            timeDialog.show();
        } else {
            Toast.makeText(OrderConferenceRoomActivity.this, "亲，已过当日的预订时间，换个时间再试吧!", Toast.LENGTH_SHORT).show();
        }
    }


    // Splits [begin, end) into 15-minute slots; the first slot can only start, the end time can only finish.
    private void buildTimeSlots(long begin, long end) {
        sTimes.clear();
        startTimes.clear();
        rTimes.clear();
        endTimes.clear();
        int index = 0;
        while (begin < end) {
            Date date = new Date();
            date.setTime(begin);
            RoomTimeKey timedate = new RoomTimeKey(begin, timeFormat.format(date));
            // The first slot is skipped as an end, so a zero-length range cannot be offered.
            if (index == 0) {
                sTimes.add(timedate);
                startTimes.add(timedate.tag);
            } else {
                sTimes.add(timedate);
                rTimes.add(timedate);
                startTimes.add(timedate.tag);
                endTimes.add(timedate.tag);
            }
            // Steps are counted from begin, so slots line up with the window start rather than
            // with the clock.
            begin = begin + 15 * 60 * 1000;
            index++;
        }
        Date date = new Date();
        date.setTime(end);
        RoomTimeKey key = new RoomTimeKey(end, timeFormat.format(date));
        rTimes.add(key);
        endTimes.add(key.tag);
    }
}

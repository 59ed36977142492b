/*
 * Lists conference rooms the user can book, in one of two modes chosen by whether the launching
 * intent carries a borrowId. onCreate reads the search criteria from the intent and checks that
 * the current user's vcard subtitle is cached. If it is not, it requests the vcard, and
 * vCardUpdated continues once it is saved; otherwise it posts a FindRoomListRequest on
 * backgroundBus at once. fetchConferenceRoomList then toggles the progress, list, empty, error and
 * control-panel views from the RoomListResult. Without a borrowId, a 14-day calendar reruns the
 * search for the picked day and a control panel opens a further borrow screen; with a borrowId,
 * both stay hidden.
 */
package com.sankuai.xmpp.conferenceroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.views.DateListener;
import com.sankuai.xmpp.views.ScrollCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.FindRoomListRequest;
import unnamed.Subscribe;
import unnamed.RoomListItem;
import unnamed.RoomListResult;
import unnamed.ResultStatus;
import unnamed.TimeSlotUtil;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardType;

/**
 * Acts as its own click, list-item and calendar-date listener, so every user action on this screen
 * is routed through the methods below.
 */
public class FindConferenceRoomListActivity extends BaseEventLogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DateListener {

    private ActivityToolbarHelper titleHelper;
    private RoomAdapter roomAdapter;
    @InjectView(R.id.room_list)
    private ListView roomListView;

    /**
     * Search criteria copied from the intent in initData; each numeric one is 0 when its extra is
     * absent.
     */
    private String buildingId;
    private int minCapacity;
    private int maxCapacity;
    /**
     * Epoch millis of the requested start, where 0 means no start time was passed.
     */
    private long startTime;
    private int device;

    private SimpleDateFormat df = new SimpleDateFormat("MM月dd日");

    /**
     * Non-empty only in borrow mode, and most branches in this class test it to pick between the
     * two behaviours.
     */
    private String borrowId;
    /**
     * Day currently shown; it starts as today, or as startTime's day when one was given, and
     * onDateChanged replaces it.
     */
    private Date selectedDate;

    private Handler handler = new Handler();

    @Inject
    private VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleHelper = new ActivityToolbarHelper(this);
        titleHelper.requestTitleFeature();
        setContentView(R.layout.act_conference_room_list);
        titleHelper.setupTitleBar();

        // initData may already post the room request here, before roomAdapter is assigned below.
        initData();

        // The boolean tells RoomAdapter whether it is rendering for borrow mode.
        if (!IntentUtils.isEmpty(borrowId)) {
            roomAdapter = new RoomAdapter(this, true);
        } else {
            roomAdapter = new RoomAdapter(this,false);
        }

        roomListView.setDivider(null);
        roomListView.setAdapter(roomAdapter);
        roomListView.setOnItemClickListener(this);
        // Start in the loading state; only the result handler reveals the list, empty or error
        // page.
        findViewById(R.id.progress_page).setVisibility(View.VISIBLE);
        roomListView.setVisibility(View.GONE);
        findViewById(R.id.controlpannel).setVisibility(View.GONE);
        findViewById(R.id.error_page).setVisibility(View.GONE);

        findViewById(R.id.controlpannel).setOnClickListener(this);
        findViewById(R.id.empty_page_btn).setOnClickListener(this);

        titleHelper.setButtonText(R.string.app_cancel);


        findViewById(R.id.error_page_btn).setOnClickListener(this);
        // The calendar exists only outside borrow mode, and setupCalendar relies on selectedDate
        // already being set by initData.
        if (IntentUtils.isEmpty(borrowId)) {
            findViewById(R.id.weekcalender).setVisibility(View.VISIBLE);
            setupCalendar();
        } else findViewById(R.id.weekcalender).setVisibility(View.GONE);

    }

    private void initData() {
        borrowId = getIntent().getStringExtra("borrowId");
        buildingId = getIntent().getStringExtra("buildingId");
        minCapacity = getIntent().getIntExtra("min", 0);
        maxCapacity = getIntent().getIntExtra("max", 0);
        startTime = getIntent().getLongExtra("startTime", 0);
        device = getIntent().getIntExtra("device", 0);

        selectedDate = new Date();
        if (startTime != 0) {
            selectedDate.setTime(startTime);
        }
        // The vcard subtitle is sent as the request's userId. If it is not cached yet,
        // requestVcard is issued and the search waits for vCardUpdated. The same check is repeated
        // in onDateChanged and in the retry button.
        UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        if (userVcard == null || IntentUtils.isEmpty(userVcard.getSubtitle())) {

            vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        } else {
            sendRoomRequest(userVcard.getSubtitle());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (roomAdapter != null) {
            RoomListItem item = roomAdapter.getRoom(position);
            if (item != null) {

                // A room with exactly one free slot goes straight to ordering with that slot's
                // start and end. Zero or several slots go to the free-time list, which receives
                // the whole freeTimeList.
                if (item.freeTimeList.size() == 1) {
                    Intent intent = new Intent(this, OrderConferenceRoomActivity.class);
                    intent.putExtra("roomId", item.roomId);
                    intent.putExtra("roomName",item.roomName);
                    intent.putExtra("device", item.device);
                    intent.putExtra("buildingName", item.areaName);
                    intent.putExtra("peopleCount", item.capacity);
                    intent.putExtra("startTime", item.freeTimeList.get(0).startTime);
                    intent.putExtra("endTime", item.freeTimeList.get(0).endTime);
                    // The "from" extra is added only outside borrow mode, letting the next screen
                    // tell the two entry paths apart.
                    if (IntentUtils.isEmpty(borrowId)) {
                        intent.putExtra("from", "micro");
                    }
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(this, ConferenceRoomFreeTimeListActivity.class);
                    intent.putExtra("roomId", item.roomId);
                    intent.putExtra("device", item.device);
                    intent.putExtra("roomName",item.roomName);
                    intent.putExtra("buildingName", item.areaName);
                    intent.putExtra("peopleCount", item.capacity);
                    intent.putExtra("freeList", item.freeTimeList);
                    if (IntentUtils.isEmpty(borrowId)) {
                        intent.putExtra("from", "micro");
                    }
                    startActivity(intent);

                }

            }
        }
    }


    private void setupCalendar() {
        ScrollCalendarView scv = (ScrollCalendarView) findViewById(R.id.weekcalender);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        ArrayList<Date> dates = new ArrayList<Date>();
        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);
        int offset = 0;
        // Builds 14 consecutive days starting today. offset becomes the index of the entry whose
        // day-of-year matches selectedDate; for example, a startTime three days ahead gives offset
        // 3, and no match leaves it 0. Only the day number is compared, not the year.
        for (int i = 0; i < 14; i++) {
            dates.add(cal.getTime());
            if (cal.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
                offset = i;
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        scv.setOnDateSelect(this);
        scv.populateDates(dates, offset, 0);
    }

    @Override
    public void onDateChanged(Date date) {

        // selectedDate is stored even when the day is refused below, so a later retry or
        // control-panel tap uses the newly chosen day.
        selectedDate = date;
        Date now = new Date();
        // Today is blocked once the clock passes 19:15. At 19:15 the search still runs; at 19:16,
        // or at any time from 20:00, the empty page shows a fixed message and no request is sent.
        if (TimeSlotUtil.isSameDay(date, now) && (now.getHours() > 19 || (now.getHours() == 19 && now.getMinutes() > 15))) {
            findViewById(R.id.progress_page).setVisibility(View.GONE);
            findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_page_btn).setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.empty_page_reason);
            tv.setText("亲，不能选择今天哦，已过了预定时间啦！");
            findViewById(R.id.error_page).setVisibility(View.GONE);
            roomListView.setVisibility(View.GONE);
            findViewById(R.id.controlpannel).setVisibility(View.GONE);
        } else {
            // Any other day resets the views to loading and reruns the vcard-or-request step.
            findViewById(R.id.progress_page).setVisibility(View.VISIBLE);
            roomListView.setVisibility(View.GONE);
            findViewById(R.id.controlpannel).setVisibility(View.GONE);
            findViewById(R.id.error_page).setVisibility(View.GONE);
            findViewById(R.id.empty_page).setVisibility(View.GONE);
            UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
            if (userVcard == null || IntentUtils.isEmpty(userVcard.getSubtitle())) {
                vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
            } else {
                sendRoomRequest(userVcard.getSubtitle());
            }
        }

    }

    /**
     * The parameter receives the user vcard's subtitle, which is copied into request.userId in
     * both branches.
     */
    void sendRoomRequest(String roomId) {
        if (!IntentUtils.isEmpty(borrowId)) {
            FindRoomListRequest request = new FindRoomListRequest();
            request.borrowId = borrowId;
            request.userId = roomId;
            // Borrow mode always searches with the current date and sends no building, capacity or
            // start time, so selectedDate has no effect here.
            request.date = new Date();
            backgroundBus.post(request);
        } else {
            FindRoomListRequest request = new FindRoomListRequest();
            request.buildingId = buildingId;
            // Capacity bounds go as a pair (min, max), each 0 when the intent lacked it.
            request.capacityRange = new Pair(minCapacity, maxCapacity);
            Date startDate = new Date();
            startDate.setTime(startTime);
            // request.startTime sets where the search starts. It is startTime when the selected day is
            // startTime's own day, and is left unset if startTime is 0. It is 0 when the selected
            // day is today. Otherwise it is 09:00:00 on the selected day. With startTime 0 the
            // start day is the epoch, so the first branch only applies to an epoch selectedDate.
            if (!TimeSlotUtil.isSameDay(startDate, selectedDate)) {
                if (TimeSlotUtil.isSameDay(new Date(), selectedDate)) {
                    request.startTime = 0;
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(selectedDate);
                    cal.set(Calendar.HOUR_OF_DAY, 9);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    request.startTime = cal.getTimeInMillis();
                }
            } else {
                if (startTime != 0) {
                    request.startTime = startTime;
                }
            }
            // The day searched is always selectedDate, whatever startTime was chosen above.
            request.date = selectedDate;
            request.equip = String.valueOf(device);
            request.userId = roomId;
            backgroundBus.post(request);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.controlpannel:
            case R.id.empty_page_btn:
                // Both the control panel and the empty page's button open the borrow screen with
                // the same search criteria plus an adjusted start time.
                i = new Intent(this, BorrowConferenceRoomActivity.class);
                i.putExtra("buildingId", buildingId);
                i.putExtra("min", minCapacity);
                i.putExtra("max", maxCapacity);
                // Mirrors sendRoomRequest's start-time choice, except that for today it passes the
                // current time instead of 0. For example, startTime on the selected day is passed
                // unchanged; a selected future day without that match becomes 09:00:00 on it.
                long allowedTime = startTime;
                Date startDate = new Date();
                startDate.setTime(startTime);
                if (!TimeSlotUtil.isSameDay(startDate, selectedDate)) {
                    if (TimeSlotUtil.isSameDay(new Date(), selectedDate)) {
                        allowedTime = new Date().getTime();
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(selectedDate);
                        cal.set(Calendar.HOUR_OF_DAY, 9);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        allowedTime = cal.getTimeInMillis();
                    }
                }
                i.putExtra("startTime", allowedTime);
                i.putExtra("device", device);
                startActivity(i);
                break;
            case R.id.error_page_btn:
                // Retry resets the views to loading and repeats the vcard-or-request step from
                // onCreate.
                findViewById(R.id.controlpannel).setVisibility(View.GONE);
                findViewById(R.id.progress_page).setVisibility(View.VISIBLE);
                findViewById(R.id.error_page).setVisibility(View.GONE);
                roomListView.setVisibility(View.GONE);
                findViewById(R.id.empty_page).setVisibility(View.GONE);
                UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                if (userVcard == null || IntentUtils.isEmpty(userVcard.getSubtitle())) {
                    vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                } else {
                    sendRoomRequest(userVcard.getSubtitle());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved info) {
        // Reacts only to the current user's vcard of type UTYPE. This is what resumes a search
        // that found no cached subtitle, and it also re-posts the request if that vcard is saved
        // again later.
        if (info.info != null && info.info.getVcardId().getId() == DxContext.getInstance().getUid() && info.info.getVcardId().getVcardType() == VcardType.UTYPE) {
            UserVcard userVcard = (UserVcard) info.info;
            // Unlike the other call sites, the subtitle is not checked for emptiness here before
            // the request is sent.
            sendRoomRequest(userVcard.getSubtitle());
        }

    }


    @Subscribe
    public void fetchConferenceRoomList(RoomListResult roomInfo) {

        if (roomInfo.status == ResultStatus.SUCCESS) {
            if (IntentUtils.isEmpty(borrowId)) {
                // The event is logged only for successful searches outside borrow mode.
                logEvent("app_fcr");
            }
            findViewById(R.id.error_page).setVisibility(View.GONE);
            if (roomInfo.rooms != null && roomInfo.rooms.size() > 0) {
                findViewById(R.id.progress_page).setVisibility(View.GONE);
                findViewById(R.id.empty_page).setVisibility(View.GONE);
                roomListView.setVisibility(View.VISIBLE);
                roomAdapter.setRooms(roomInfo.rooms);

                if (IntentUtils.isEmpty(borrowId)) {
                    if (roomInfo.date != null) {

                        // The control panel is hidden when getDayDifference between the result's
                        // date and now is 7 or more. It is shown when the difference is smaller or
                        // the result has no date; in borrow mode it is always hidden.
                        if (TimeSlotUtil.getDayDifference(roomInfo.date, new Date()) >= 7) {
                            findViewById(R.id.controlpannel).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.controlpannel).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.controlpannel).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.controlpannel).setVisibility(View.GONE);

                }
            } else {
                // An empty result hides the list and panel. The empty page's message and button
                // then depend on the mode and, outside borrow mode, on the same 7-day difference
                // used above.
                findViewById(R.id.progress_page).setVisibility(View.GONE);
                findViewById(R.id.controlpannel).setVisibility(View.GONE);
                roomListView.setVisibility(View.GONE);

                if (IntentUtils.isEmpty(borrowId)) {
                    findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_page_btn).setVisibility(View.VISIBLE);
                    if (roomInfo.date != null) {
                        // At 7 or more days the button is hidden and a fixed message is shown;
                        // closer days keep the button, which opens the borrow screen.
                        if (TimeSlotUtil.getDayDifference(roomInfo.date, new Date()) >= 7) {
                            findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_page_btn).setVisibility(View.GONE);
                            TextView tv = (TextView) findViewById(R.id.empty_page_reason);
                            tv.setText("抱歉，暂无可预订的会议室");
                        } else {
                            findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_page_btn).setVisibility(View.VISIBLE);
                            TextView tv = (TextView) findViewById(R.id.empty_page_reason);
                            tv.setText(R.string.no_conference_room_available);
                        }

                    } else {
                        findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_page_btn).setVisibility(View.VISIBLE);
                        TextView tv = (TextView) findViewById(R.id.empty_page_reason);
                        tv.setText(R.string.no_conference_room_available);

                    }
                } else {
                    // In borrow mode the empty page never offers the borrow button.
                    findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_page_btn).setVisibility(View.GONE);
                    TextView tv = (TextView) findViewById(R.id.empty_page_reason);
                    tv.setText(R.string.no_available_room);

                }
            }
        } else {
            // A failed result whose page value is 118 shows the not-exist message on the empty
            // page instead of the error page. Outside borrow mode the calendar is also hidden, so
            // no other day can be picked.
            if (roomInfo.page == 118) {
                findViewById(R.id.progress_page).setVisibility(View.GONE);
                findViewById(R.id.controlpannel).setVisibility(View.GONE);
                roomListView.setVisibility(View.GONE);

                if (IntentUtils.isEmpty(borrowId)) {
                    findViewById(R.id.weekcalender).setVisibility(View.GONE);
                }
                findViewById(R.id.empty_page).setVisibility(View.VISIBLE);
                findViewById(R.id.empty_page_btn).setVisibility(View.GONE);
                TextView tv = (TextView) findViewById(R.id.empty_page_reason);
                tv.setText(R.string.conference_room_not_exist);
            } else {
                findViewById(R.id.error_page).setVisibility(View.VISIBLE);
                // Every other failure shows the error page, whose retry button is handled in
                // onClick; TIMEOUT gets its own message and all other statuses share the
                // network-error one.
                if (roomInfo.status == ResultStatus.TIMEOUT) {
                    TextView tv = (TextView) findViewById(R.id.error_page_clicktext);
                    tv.setText(R.string.network_timeout);
                } else {
                    TextView tv = (TextView) findViewById(R.id.error_page_clicktext);
                    tv.setText(R.string.network_error);
                }
                roomListView.setVisibility(View.GONE);
                findViewById(R.id.controlpannel).setVisibility(View.GONE);
                findViewById(R.id.progress_page).setVisibility(View.GONE);
                findViewById(R.id.empty_page).setVisibility(View.GONE);
            }
        }

    }


}

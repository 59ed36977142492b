/*
 * Lets a user view one room's bookings for a chosen day and book or postpone a meeting in it. One
 * activity class runs in three modes picked from launch extras. Edit mode fills a booking form.
 * Free-time mode shows the free periods from a passed response. The default mode queries the room
 * by id and date. Requests go out on backgroundBus, and replies come back through the @Subscribe
 * methods, which refresh the views through updateViews. The fields roomTime, roomStatusResponse,
 * hasCreator and firstLoad carry state between these callbacks and decide which branch each click
 * takes.
 */
package com.sankuai.xmpp.roommanager;

import com.google.inject.Inject;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.ProgressDialogHelper;
import com.sankuai.xmpp.views.DateListener;
import com.sankuai.xmpp.views.ListViewForScrollView;
import com.sankuai.xmpp.views.ScrollCalendarView;
import com.sankuai.xmpp.views.URLSpanNoUnderline;
import com.sankuai.xmpp.views.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AppApiUrls;
import unnamed.BookEntry;
import unnamed.BookEntryResult;
import unnamed.SeizeRoomRequest;
import unnamed.BookRoomRequest;
import unnamed.QueryRoomStatusRequest;
import unnamed.Subscribe;
import unnamed.RoomBookingView;
import unnamed.RoomStatusDayResponse;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

/**
 * 预定会议室
 */
public class BookRoomActivity extends BaseEventLogActivity implements View.OnClickListener {

    @InjectView(R.id.textview_room_name)
    private TextView roomNameView;
    @InjectView(R.id.textview_room_location)
    private TextView areaView;
    @InjectView(R.id.textview_room_capacity)
    private TextView capacityView;
    @InjectView(R.id.textview_room_status)
    private TextView statusView;
    @InjectView(R.id.textview_room_creator)
    private TextView creatorView;
    @InjectView(R.id.textview_room_book_title)
    TextView titleView;
    @InjectView(R.id.textview_room_book_time)
    TextView timeView;
    @InjectView(R.id.view_popup_mask)
    View maskView;
    @InjectView(R.id.scrollview_book_room_form)
    private ScrollView contentScrollView;
    /**
     * The booking entry this screen acts on. In edit mode it comes from the launch intent. In view
     * mode it is the first booked entry, or null when free periods are shown instead, and onClick
     * relies on that null to choose between opening the form and showing the creator popup.
     */
    BookEntry roomTime;
    @InjectView(R.id.imageview_box_equip1)
    private ImageView equipIcon1;
    @InjectView(R.id.imageview_box_equip2)
    private ImageView equipIcon2;
    @InjectView(R.id.textView_view_all_free_time)
    private TextView viewFreeTimeView;
    @InjectView(R.id.button_begin_book)
    private Button actionButton;
    @InjectView(R.id.textView_book_room_title)
    private TextView purposeView;
    @InjectView(R.id.textview_room_book_date)
    private TextView dateView;
    /**
     * Current user's card, filled by vCardUpdated. Its subtitle becomes the userId of outgoing
     * requests, and that field is left unset while this is still null.
     */
    private UserVcard contactVCard;
    private ProgressDialogHelper loadingHelper;
    /**
     * Latest day status, from the bus reply or, in free-time mode, from the intent. updateViews,
     * bindBookedInfo, showFreePeriods and openFreeTimeActivity all read it without a null check,
     * so it must be set before they run.
     */
    RoomStatusDayResponse roomStatusResponse;
    // 是否为编辑模式（预定房间）
    private boolean editMode;
    /**
     * Room details shown in the header. In edit mode they come from the intent, otherwise
     * updateViews copies them from the response once and keeps them for later dates.
     */
    private RoomBookingView roomInfo;
    @Inject
    private VcardManager vcardController;
    private ActivityToolbarHelper pageHelper;
    /**
     * Room id sent with every status query. It stays 0 unless the launch URI carries a roomId
     * parameter or free-time mode reads it from the passed response.
     */
    private long roomId;
    /**
     * Reminder dialog, kept so it is created and shown at most once per screen.
     */
    private ActionDialog reminderDialog;
    // 页面初始化（第一次进入加载时需要弹框）
    private boolean firstLoad = true;
    /**
     * Date shown in the edit form. It defaults to now and stays now if the passed date string
     * cannot be parsed.
     */
    private Date selectedDate = new Date();
    /**
     * Taken once at construction. buildTimeSlots uses it to drop postpone slots that start earlier
     * than this moment.
     */
    private final long pageOpenTime = System.currentTimeMillis();

    /**
     * Sets up the toolbar around the content view in the order its helper needs, then runs
     * initData, which may already start a query that shows the loading dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageHelper = new ActivityToolbarHelper(this);
        pageHelper.onPreContentView();
        setContentView(R.layout.activity_book_room);
        pageHelper.onPostContentView();
        pageHelper.initToolbar();
        loadingHelper = ProgressDialogHelper.getInstance(this);
        loadingHelper.setMessage(R.string.message_loading_running);
        initData();
        actionButton.setOnClickListener(this);
    }

    // 初始化数据：会议详情和日历
    private void initData() {
        // Builds a strip of 14 consecutive days starting today. Picking a day re-queries the room
        // for that date.
        final ScrollCalendarView calendar = (ScrollCalendarView) findViewById(R.id.calendarview_container);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Adding one to DAY_OF_YEAR through Calendar.add rolls across month and year ends. For
        // example, Dec 31 is followed by Jan 1 of the next year.
        int field = Calendar.DAY_OF_YEAR;
        ArrayList<Date> dates = new ArrayList<>();
        // 只允许展示14天内的数据
        for (int i = 0; i < 14; i++) {
            dates.add(cal.getTime());
            cal.add(field, 1);
        }
        calendar.populateDates(dates, 0, 0);
        calendar.setOnDateSelect(new DateListener() {
            @Override
            public void onDateChanged(Date date) {
                queryRoomStatus(date);
            }
        });
        //区分查询检索或者是自动订还是显示空闲时间段
        Intent intent = getIntent();
        // key_edit wins over key_viewfreetime. With neither set, the screen starts from a query
        // for today.
        editMode = intent.getBooleanExtra("key_edit", false);
        boolean viewFreeTimeMode = intent.getBooleanExtra("key_viewfreetime", false);
        // 编辑模式：用户点击立即预定或者点击某个空闲时间段
        if (editMode) {
            roomTime = (BookEntry) intent.getSerializableExtra("key_bookroominfo");
            roomInfo = (RoomBookingView) intent.getSerializableExtra("key_roominfo");
            String selectTime = intent.getStringExtra("key_selectdate");
            // The expected format is yyyy-MM-dd, for example 2-digit month and day such as a
            // statusDay string from the response. On a parse failure the stack trace is printed
            // and selectedDate keeps its current value.
            if (!TextUtils.isEmpty(selectTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    selectedDate = format.parse(selectTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            findViewById(R.id.linearLayout_view_free_time).setVisibility(View.GONE);
            // 切换编辑模式，箭头
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_right);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // set to its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            timeView.setCompoundDrawables(null, null, drawable, null);
            pageHelper.setTitle(getString(R.string.title_ready_book_room));
            // 标题添加点击事件
            titleView.setOnClickListener(this);
            // A non-null creator on the passed entry switches the form into postpone mode. That
            // changes the time picker, the button text, the date label and which request is sent.
            hasCreator = (roomTime.creator != null);
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(formatSelectedDate(selectedDate));
            updateViews();
        } else if (viewFreeTimeMode) { // 查看空闲时间段
            pageHelper.setTitle(getString(R.string.title_time_status));
            // The first-load reminder is skipped here. Clearing bookedEntryList makes
            // bindBookedInfo fall through to the free-period list instead of showing a meeting.
            firstLoad = false;
            roomStatusResponse = (RoomStatusDayResponse) getIntent().getSerializableExtra("key_RoomstatusResponse");
            roomId = roomStatusResponse.roomStatusSingleDay.roomInfo.roomId;
            roomStatusResponse.roomStatusSingleDay.bookedEntryList = null;
            contentScrollView.setVisibility(View.VISIBLE);
            updateViews();
        } else {
            pageHelper.setTitle(getString(R.string.title_time_status));
            // 查询当天数据
            findViewById(R.id.linearLayout_details_container).setVisibility(View.GONE);
            logEvent("app_rpi");
            Intent data = getIntent();
            Uri uri = data.getData();
            // For a link opened with a roomId query parameter, that value selects the room.
            // Without one, roomId stays 0.
            if (uri != null) {
                String query = uri.getQueryParameter("roomId");
                if (!TextUtils.isEmpty(query)) {
                    roomId = Long.valueOf(query);
                }
            }
            queryRoomStatus(new Date());
        }
    }


    /**
     * Posts a status query for roomId and the given day, with the date sent in the name field as
     * yyyy-MM-dd. The reply arrives in bindBookRoomInfo. When the network check fails, nothing is
     * posted and the current views stay as they are.
     */
    private void queryRoomStatus(Date selectedDate) {
        if (checkNetwork()) {
            loadingHelper.show();
            // The button stays hidden while the query runs. updateViews shows it again, or
            // showFreePeriods hides it when there are no free periods.
            actionButton.setVisibility(View.GONE);
            // 使用id和日期查询
            QueryRoomStatusRequest fetchParam = new QueryRoomStatusRequest();
            fetchParam.id = roomId;
            fetchParam.name = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
            backgroundBus.post(fetchParam);
        }
    }

    /**
     * 画面刷新
     *
     * @param response 返回数据
     */
    @Subscribe
    public void bindBookRoomInfo(RoomStatusDayResponse response) {
        // 异常时禁用按钮
        try {
            // Old slots are cleared before the reply is checked, so a failed reply leaves an empty
            // list rather than the previous day's periods.
            if (freePeriodAdapter != null) {
                freePeriodAdapter.clearSlots();
            }
            loadingHelper.dismiss();
            if (response.roomStatusSingleDay != null) {
                roomStatusResponse = response;
                if (roomStatusResponse.code != 200) {
                    // 如果返回错误则显示错误消息
                    Toast.makeText(this, roomStatusResponse.message, Toast.LENGTH_LONG).show();
                } else {
                    // Only the first successful bind shows the reminder. firstLoad is cleared
                    // after updateViews, so bindBookedInfo still sees the first load as first.
                    if (reminderDialog == null && firstLoad) {
                        reminderDialog = new ActionDialog(this, null, "重要提醒", getString(R.string.alert_self_book), "", getString(R.string.alert_ok));
                        reminderDialog.show();
                    }
                    findViewById(R.id.linearLayout_details_container).setVisibility(View.VISIBLE);
                    contentScrollView.setVisibility(View.VISIBLE);
                    updateViews();
                    firstLoad = false;
                }
            } else {
                Toast.makeText(this, getString(R.string.message_service_busy), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            actionButton.setEnabled(false);
            e.printStackTrace();
            DxLog.logForObject(BookRoomActivity.this, "绑定数据失败：" + e.getMessage());
        }
    }

    @Subscribe
    public void boomRoomResult(BookEntryResult booking) {
        // 隐藏进度条
        try {
            loadingHelper.dismiss();
            if (booking.code != 200) {
                // 处理冲突
                if (booking.code == 409) {
                    String userId = booking.bookResult.userId;
                    String content = String.format(getString(R.string.alert_room_conflict), userId);
                    String userCode = booking.bookResult.userCode + "";
                    // The conflict text marks the linked name between two pipe characters. With
                    // "A|Bob|C", posi is 1 and posii is 5. After both pipes are removed the text
                    // is "ABobC", and the span runs from 1 up to 4, exclusive, which covers
                    // exactly "Bob". The end is posii - 1 because removing the first pipe shifts
                    // the second one left by one.
                    int posi = content.indexOf("|");
                    int posii = content.lastIndexOf("|");
                    // 消除|
                    SpannableString msp = new SpannableString(content.replace("|", ""));
                    ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.link_text));
                    // The link opens the holder's profile by userCode, while the visible text
                    // shows userId.
                    msp.setSpan(new URLSpanNoUnderline("chatapp://www.chat.example/profile?uid=" + userCode), posi, posii - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(color, posi, posii - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new ActionDialog(BookRoomActivity.this, null, getString(R.string.alert_got_room), msp, "", "确定").show();
                } else {
                    Toast.makeText(this, TextUtils.isEmpty(booking.message) ? getString(R.string.message_service_busy) : booking.message, Toast.LENGTH_LONG).show();
                }
            } else {
                // 预定成功
                if (hasCreator) {
                    // 顺延预定
                    logEvent("app_szs");
                } else {
                    // 预定成功
                    logEvent("app_brs");
                }
                Intent intent = new Intent(this, BookRoomResultActivity.class);
                intent.putExtra("result", booking);
                // The result screen is started before finish, so it stays in front once this
                // activity closes.
                startActivityForResult(intent, 1);
                BookRoomActivity.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DxLog.logForObject(BookRoomActivity.this, "绑定数据失败：" + e.getMessage());
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved saved) {
        VcardBase vb = saved.info;
        // The loading dialog is dismissed for any saved card, matching the show that follows the
        // card request in updateViews.
        loadingHelper.dismiss();
        if (vb != null && vb.getVcardId().getId() == DxContext.getInstance().getUid()) {
            try {
                if (vb.getVcardId().getVcardType() == VcardType.UTYPE) {
                    contactVCard = (UserVcard) vb;
                    if (!TextUtils.isEmpty(contactVCard.getSubtitle()) && !TextUtils.isEmpty(contactVCard.getDepartment())) {
                        // The regex "\\\\" matches one literal backslash. A department without one
                        // throws, and the catch below logs it, leaving the creator line unchanged.
                        String contactPerson = contactVCard.getName() + "(" + contactVCard.getSubtitle().split("@")[0] + ")" + contactVCard.getDepartment().split("\\\\")[1];
                        creatorView.setText(contactPerson);
                    }
                }
            } catch (Exception e) {
                DxLog.logForObject(BookRoomActivity.this, e.getMessage());
            }
        }
    }

    // 刷新界面数据
    private void updateViews() {
        // Fills the header from roomInfo, then branches. Edit mode sets up the empty form and
        // requests the user's card. View mode hands off to bindBookedInfo. The button is made
        // visible first, and the later branches may change its text or hide it again.
        actionButton.setVisibility(View.VISIBLE);
        if (roomInfo == null) {
            roomInfo = roomStatusResponse.roomStatusSingleDay.roomInfo;
        }
        if (roomInfo != null) {
            roomNameView.setText(roomInfo.roomName);
            areaView.setText(roomInfo.areaName);
            capacityView.setText(roomInfo.capacity + "人");
            // Only the icon matching the code is shown. Neither icon is hidden here, so an icon
            // shown for an earlier day stays visible.
            if (roomInfo.equip == 1) {
                equipIcon1.setVisibility(View.VISIBLE);
            } else if (roomInfo.equip == 2) {
                equipIcon2.setVisibility(View.VISIBLE);
            }
        }
        if (editMode) {
            //编辑模式，更新界面数据
            if (roomTime != null) {
                purposeView.setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayout_book_creator).setVisibility(View.VISIBLE);
                findViewById(R.id.relativeLayout_booktitle).setVisibility(View.VISIBLE);
                findViewById(R.id.view_book_line1).setVisibility(View.VISIBLE);
                findViewById(R.id.view_book_line2).setVisibility(View.VISIBLE);
                // 获取员工信息
                vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                loadingHelper.show();
                titleView.setHint(getString(R.string.hint_add_title));
                titleView.setOnClickListener(this);
                timeView.setOnClickListener(this);
                // A new booking asks for a start and an end time. A postpone, where roomTime has a
                // creator, asks only for how long to extend.
                if (!hasCreator) {
                    timeView.setHint(getString(R.string.hint_select_time));
                    actionButton.setText(getString(R.string.title_add_book));
                    purposeView.setText("");
                } else {
                    timeView.setHint(getString(R.string.abc_reserve));
                    actionButton.setText(getString(R.string.title_postpone));
                    purposeView.setText(getString(R.string.title_now_book));
                }
            }
        } else {
            // 查看模式
            bindBookedInfo();
        }
    }

    // 是否有人立刻订
    boolean hasCreator = false;

    // 初始化会议信息
    private void bindBookedInfo() {

        final List<BookEntry> bookedEntry = roomStatusResponse.roomStatusSingleDay.bookedEntryList;
        // firstLoad limits the meeting view to the initial load. After a different date is picked,
        // the free-period list is shown even if that day has bookings.
        if (bookedEntry != null && bookedEntry.size() > 0 && firstLoad) {
            // 当前有会议
            purposeView.setVisibility(View.VISIBLE);
            roomTime = bookedEntry.get(0);
            findViewById(R.id.linearLayout_book_creator).setVisibility(View.VISIBLE);
            creatorView.setText(roomTime.creatorName + "(" + roomTime.creator + ")" + roomTime.firstDeptName);
            titleView.setText(roomTime.title);
            timeView.setText(formatTimeRange(roomTime.startTime, roomTime.endTime));
            // endStatus 9 selects the busy label, and any other value selects the other label.
            // Both use red text.
            if (roomTime.endStatus == 9) {
                statusView.setText(getString(R.string.title_meeting_busy));
            } else {
                statusView.setText(getString(R.string.title_meeting_free));
            }
            statusView.setTextColor(getResources().getColor(R.color.colorRed));
            // 判断开始时间10分钟后是否已过
            if ((roomTime.startTime + 10 * 60 * 1000) < System.currentTimeMillis()) {
                // 时间解禁后方能预定该房间
                actionButton.setText(getString(R.string.title_book_for_time));
                actionButton.setTextColor(getResources().getColor(R.color.blue));
                actionButton.setOnClickListener(this);
            } else {
                //按钮禁用
                long time_limit = roomTime.startTime + 10 * 60 * 1000;
                String date = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time_limit));
                actionButton.setText(String.format(getString(R.string.title_button_unlock), date));
                actionButton.setTextColor(getResources().getColor(R.color.text_gray));
                actionButton.setEnabled(false);
            }
            // Inline HTML shows the link text in dark grey and the 14-day note in lighter grey.
            viewFreeTimeView.setText(Html.fromHtml("<font color='#111111'>查看空闲时间段</font><font color='#959595'>(支持提前14天预订)</font>"));
            viewFreeTimeView.setOnClickListener(this);
        } else {
            // Clearing roomTime here is what makes a button click open the booking form instead of
            // the creator popup.
            roomTime = null;
            actionButton.setEnabled(true);
            actionButton.setTextColor(getResources().getColor(R.color.blue));
            showFreePeriods();
        }
    }

    /**
     * Created on first use and kept for later days. bindBookRoomInfo clears its slots before each
     * reply is handled.
     */
    private TimeSlotAdapter freePeriodAdapter;

    /**
     * Shows the free periods for the current response. It creates the list adapter once, with an
     * empty view for days without slots. It marks the first slot selected so the button has a
     * default, and hides the button when there are no slots.
     */
    private void showFreePeriods() {
        // 显示空闲时间段
        findViewById(R.id.linearLayout_free_time_container).setVisibility(View.VISIBLE);
        // 隐藏预定信息
        findViewById(R.id.linearLayout_book_creator).setVisibility(View.GONE);
        if (freePeriodAdapter == null) {
            freePeriodAdapter = new TimeSlotAdapter(this);
            ListViewForScrollView freePeriodList = (ListViewForScrollView) findViewById(R.id.listView_free_time_slots);
            freePeriodList.setAdapter(freePeriodAdapter);
            freePeriodList.setEmptyView(findViewById(R.id.linearLayout_empty_container));
        }
        List<BookEntry> slots = roomStatusResponse.roomStatusSingleDay.freePeriodList;
        if (slots != null && !slots.isEmpty()) {
            actionButton.setText(getString(R.string.title_book_now));
            // 有空闲时间段时隐藏状态
            statusView.setVisibility(View.INVISIBLE);
            // 设置默认选中第一个
            slots.get(0).isSelected = true;
        } else {
            actionButton.setVisibility(View.GONE);
        }
        freePeriodAdapter.setSlots(slots);
    }

    /**
     * 处理按钮点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        // Title and time taps are only wired in edit mode. The free-time link is wired only in the
        // meeting view. The main button either submits the form or moves the user toward a
        // booking.
        switch (v.getId()) {
            case R.id.textview_room_book_title:
                showTitleDialog();
                break;
            case R.id.textview_room_book_time:
                showTimePopup();
                break;
            case R.id.textView_view_all_free_time:
                openFreeTimeActivity();
                break;
            case R.id.button_begin_book:
                if (editMode) {
                    // 提交预定
                    if (validateInput()) {
                        if (checkNetwork()) {
                            loadingHelper.show();
                            if (hasCreator) {
                                // 顺延预定
                                SeizeRoomRequest saveData = new SeizeRoomRequest();
                                // A postpone runs from the moment of submission to the chosen
                                // slot, which is read from the start wheel because only that wheel
                                // is shown.
                                saveData.roomId = roomTime.roomId;
                                if (contactVCard != null) {
                                    saveData.userId = contactVCard.getSubtitle();
                                }
                                saveData.startTime = System.currentTimeMillis();
                                saveData.endTime = timeSlots.get(startTimeWheel.getSelected()).timeMillis;
                                saveData.title = titleView.getText().toString();
                                backgroundBus.post(saveData);
                                logEvent("app_csr");
                            } else {
                                // 预定新会议室
                                BookRoomRequest saveData = new BookRoomRequest();
                                saveData.roomId = roomTime.roomId;
                                if (contactVCard != null) {
                                    saveData.userId = contactVCard.getSubtitle();
                                }
                                saveData.startTime = timeSlots.get(startTimeWheel.getSelected()).timeMillis;
                                // The end wheel's items start at the second slot, so its index i
                                // maps to timeSlots[i + 1]. With slots 10:00, 10:15 and 10:30, end
                                // index 0 means 10:15.
                                saveData.endTime = timeSlots.get(endTimeWheel.getSelected() + 1).timeMillis;
                                saveData.title = titleView.getText().toString();
                                backgroundBus.post(saveData);
                                logEvent("app_cbr");
                            }
                        }
                    }
                } else {
                    //如果当前没有预约信息
                    if (roomTime == null) {
                        // Reopens this activity in edit mode with the room, the day string and the
                        // selected free period. Without a selected period, it shows an error toast
                        // instead.
                        Intent intent = new Intent(this, BookRoomActivity.class);
                        intent.putExtra("key_edit", true);
                        intent.putExtra("key_roominfo", roomStatusResponse.roomStatusSingleDay.roomInfo);
                        intent.putExtra("key_selectdate", roomStatusResponse.roomStatusSingleDay.statusDay);
                        boolean hasSelected = false;
                        for (BookEntry roomTimeStatus : roomStatusResponse.roomStatusSingleDay.freePeriodList) {
                            if (roomTimeStatus.isSelected) {
                                intent.putExtra("key_bookroominfo", roomTimeStatus);
                                hasSelected = true;
                                break;
                            }
                        }
                        if (hasSelected) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(BookRoomActivity.this, getString(R.string.err_no_slot), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A current meeting exists, so a click offers to contact its creator,
                        // unless checkSeized reports that it was taken over.
                        showCreatorPopup();
                    }
                }
                break;
        }
    }

    /**
     * Built once, on the first successful showCreatorPopup, and reused afterwards. Its text
     * reflects the roomTime of that first build.
     */
    PopupWindow creatorPopup;

    /**
     * After checkSeized passes, shows a centered popup with the meeting creator's details, call
     * and chat actions, over a mask that the popup's dismiss listener hides again.
     */
    private void showCreatorPopup() {
        if (checkSeized()) {
            if (creatorPopup == null) {
                View popupView = View.inflate(this, R.layout.layout_popup_creator, null);
                TextView name = (TextView) popupView.findViewById(R.id.textview_popup_creator_info);
                TextView phone = (TextView) popupView.findViewById(R.id.textview_popup_creator_phone);
                TextView call = (TextView) popupView.findViewById(R.id.textview_popup_creator_call);
                TextView chat = (TextView) popupView.findViewById(R.id.textview_popup_creator_msg);
                TextView cancel = (TextView) popupView.findViewById(R.id.textview_popup_cancel);
                // checkSeized returns false when roomTime is null, so this branch runs whenever
                // the popup is first built.
                if (roomTime != null) {
                    name.setText(roomTime.creatorName + "(" + roomTime.creator + ")" + roomTime.firstDeptName);
                    // Without a mobile number, the phone line is hidden and the call action gets a
                    // different colour and no click handler.
                    if (TextUtils.isEmpty(roomTime.mobile)) {
                        phone.setVisibility(View.GONE);
                        call.setTextColor(getResources().getColor(R.color.popup_button_play));
                    } else {
                        phone.setText(roomTime.mobile);
                        call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (roomTime != null) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + roomTime.mobile));
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (roomTime != null) {
                                Uri uri = Uri.parse("chatapp://www.chat.example/profile?uid=" + roomTime.creator);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            creatorPopup.dismiss();
                        }
                    });
                    creatorPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A background drawable is set so that taps outside the popup can dismiss it.
                    creatorPopup.setBackgroundDrawable(new BitmapDrawable());
                    creatorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            maskView.setVisibility(View.GONE);
                        }
                    });
                }
                creatorPopup.setFocusable(true);
            }
            maskView.setVisibility(View.VISIBLE);
            creatorPopup.showAtLocation((View) findViewById(R.id.framelayout_book_room_container), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Built on first use and reused. It holds titleEditText, which the OK handler validates.
     */
    Dialog titleEditDialog;

    /**
     * Opens a centered dialog for editing the meeting title, prefilled with the current title. OK
     * accepts 1 to 20 characters and copies the text to titleView. Empty or longer input only
     * toasts and keeps the dialog open. The keyboard is raised 200 ms after show, so focus goes to
     * the field once the dialog is on screen.
     */
    private void showTitleDialog() {
        // 构造一个Dialog对话框，设置适当样式，窗口大小等
        if (titleEditDialog == null) {
            View container = View.inflate(this, R.layout.layout_dialog_edit_title, null);
            titleEditText = (EditText) container.findViewById(R.id.edittext_popup_game);
            titleEditDialog = new Dialog(this);
            titleEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            titleEditDialog.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.findViewById(R.id.textview_popup_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleEditDialog.cancel();
                }
            });
            container.findViewById(R.id.textview_popup_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = titleEditText.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        showToast(getString(R.string.tip_requiredtitle));
                    } else if (title.length() > 20) {
                        showToast(getString(R.string.tip_overmaxtitle));
                    } else {
                        titleEditDialog.cancel();
                        titleView.setText(title);
                    }
                }
            });
        }
        if (titleView.getText().toString().length() > 0) {
            titleEditText.setText(titleView.getText());
            titleEditText.setSelection(titleView.getText().length());
        }
        titleEditDialog.getWindow().setGravity(Gravity.CENTER);
        titleEditDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        titleEditDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEditText.requestFocus();
                KeyboardUtils.showKeyboard(BookRoomActivity.this, titleEditText, 0);
            }
        }, 200);
    }

    EditText titleEditText;
    WheelView startTimeWheel;
    WheelView endTimeWheel;
    PopupWindow timePopup;
    /**
     * Selectable times in 15-minute steps, filled once by buildTimeSlots when timePopup is first
     * built. Both wheels index into this list.
     */
    final ArrayList<RoomTimeKey> timeSlots = new ArrayList<>();

    /**
     * Builds the time picker once from roomTime's range. For a new booking, the start wheel gets
     * every slot but the last and the end wheel every slot but the first. For a postpone, a single
     * wheel chooses the end. OK validates the choice and writes the range into timeView.
     */
    private void showTimePopup() {
        if (timePopup == null) {
            View popupView = View.inflate(this, R.layout.layout_time_popup, null);
            startTimeWheel = (WheelView) popupView.findViewById(R.id.wheel_picker_left);
            endTimeWheel = (WheelView) popupView.findViewById(R.id.wheel_picker_right);
            buildTimeSlots(roomTime.startTime, roomTime.endTime);
            ArrayList<String> dataList = new ArrayList<>();
            for (RoomTimeKey slot : timeSlots) {
                dataList.add(slot.tag);
            }
            if (!hasCreator) {
                // 预定模式
                ArrayList<String> startList = new ArrayList<>();
                startList.addAll(dataList);
                // With slots 10:00 to 11:00, the start wheel gets 10:00 to 10:45 and the end wheel
                // gets 10:15 to 11:00, so every possible end is at least one slot after the
                // earliest start.
                startList.remove(dataList.size() - 1);
                startTimeWheel.setItems(startList, -1);
                endTimeWheel.setVisibility(View.VISIBLE);
                dataList.remove(0);
                endTimeWheel.setItems(dataList, -1);
                endTimeWheel.setDefault(0);
            } else {
                // 更新模式
                startTimeWheel.setItems(dataList, -1);
                endTimeWheel.setVisibility(View.GONE);
            }
            startTimeWheel.setDefault(0);
            // 显示窗口
            timePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            timePopup.setBackgroundDrawable(new BitmapDrawable());
            timePopup.setFocusable(true);
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    maskView.setVisibility(View.GONE);
                }
            });
            popupView.findViewById(R.id.textview_popup_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePopup.dismiss();
                }
            });
            popupView.findViewById(R.id.textview_popup_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasCreator) {
                        // 顺延时间
                        RoomTimeKey startSlot = timeSlots.get(startTimeWheel.getSelected());
                        String label = formatTimeRange(roomTime.startTime, startSlot.timeMillis);
                        timeView.setText(label);
                    } else {
                        // 单一时间段
                        // 预定-获得选择的开始时间
                        RoomTimeKey startSlot = timeSlots.get(startTimeWheel.getSelected());
                        long startTime = startSlot.timeMillis;
                        RoomTimeKey endSlot = timeSlots.get(endTimeWheel.getSelected() + 1);
                        long endTime = endSlot.timeMillis;
                        // Durations use integer division by 30 minutes. 15 minutes gives 0 and is
                        // rejected as too short. 195 minutes gives 6 and passes. 210 minutes gives
                        // 7 and is rejected with the maximum-time toast, so the second check's
                        // upper bound is never reached.
                        if ((endTime - startTime) / (30 * 60 * 1000) > 6) {
                            showToast(getString(R.string.tip_maxtime));
                            return;
                        }
                        if ((endTime - startTime) / (30 * 60 * 1000) < 1 || (endTime - startTime) / (30 * 60 * 1000) > 6) {
                            showToast(getString(R.string.err_book_time));
                            return;
                        }
                        // 预定时间不得小于当期时间
                        if (isStartingSoon(startTime)) {
                            Toast.makeText(BookRoomActivity.this, R.string.tip_ontime, Toast.LENGTH_SHORT).show();
                        }
                        String showStr = formatTimeRange(startTime, endTime);
                        timeView.setText(showStr);
                    }
                    timePopup.dismiss();
                }
            });
        }
        maskView.setVisibility(View.VISIBLE);
        timePopup.showAtLocation((View) findViewById(R.id.framelayout_book_room_container), Gravity.BOTTOM, 0, 0);
    }

    private String formatTime(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return format.format(new Date(date));
    }


    private void showToast(String msg) {
        Toast.makeText(BookRoomActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds a slot every 15 minutes from startTime to endTime inclusive, recursing once per step.
     * From 10:00 to 11:00 that gives five slots, 10:00 through 11:00. In postpone mode, steps
     * before pageOpenTime are skipped, so only times from page open onward are offered. An
     * inverted range adds nothing.
     */
    private void buildTimeSlots(long startTime, long endTime) {
        if (startTime <= endTime) {
            if (hasCreator && startTime < pageOpenTime) {
                // 自动顺延时已经过去的时间段不在展示
                startTime += 15 * 60 * 1000;
                buildTimeSlots(startTime, endTime);
            } else {
                RoomTimeKey slot = new RoomTimeKey(startTime, formatTime(startTime));
                timeSlots.add(slot);
                startTime += 15 * 60 * 1000;
                buildTimeSlots(startTime, endTime);
            }
        }
    }

    /**
     * Renders both ends as 24-hour HH:mm joined by a dash, for example 09:30-10:00.
     */
    final String formatTimeRange(long start, long end) {
        SimpleDateFormat rangeOutputformat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return rangeOutputformat.format(new Date(start)) + "-" + rangeOutputformat.format(new Date(end));
    }

    /**
     * True when the given time is at most 15 minutes ahead of now, including any time already
     * past.
     */
    boolean isStartingSoon(long time) {
        return (time - new Date().getTime() <= 15 * 60 * 1000);
    }

    // 提交前检查
    private boolean validateInput() {
        if (titleView.getText().toString().trim().length() == 0) {
            Toast.makeText(BookRoomActivity.this, getString(R.string.err_mini), Toast.LENGTH_LONG).show();
            return false;
        }
        if (timeView.getText().toString().trim().length() == 0) {
            Toast.makeText(BookRoomActivity.this, getString(R.string.err_time), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /*
    判断是否会议信息被抢订
    true 查看编辑按钮true
     */
    private boolean checkSeized() {
        boolean seized = true;
        if (roomTime != null) {
            // 被抢订预定会议室
            if (roomTime.isSeize == 1) {
                String content = getString(R.string.alert_seize_room);
                int pos1 = content.indexOf("|");
                int pos2 = content.lastIndexOf("|");
                SpannableString phoneNumber = new SpannableString(content.replace("|", ""));
                ForegroundColorSpan color_phone = new ForegroundColorSpan(getResources().getColor(R.color.link_text));
                // The span bounds follow the same pipe-removal arithmetic as the conflict dialog
                // in boomRoomResult.
                phoneNumber.setSpan(new URLSpanNoUnderline(AppApiUrls.getMeetingRoomUrl()), pos1, pos2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneNumber.setSpan(color_phone, pos1, pos2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ActionDialog seizedDialog = new ActionDialog(this, new ActionDialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        BookRoomActivity.this.finish();
                    }

                    @Override
                    public void onCancel(View view) {
                        BookRoomActivity.this.finish();
                    }
                }, getString(R.string.alert_seize_title), phoneNumber, getString(R.string.alert_seize_content_part_one), getString(R.string.abc_ok));
                seizedDialog.show();
                seized = false;
            }
        } else {
            seized = false;
        }
        return seized;
    }

    // 查看空闲时间段
    final void openFreeTimeActivity() {
        Intent intent = new Intent(this, BookRoomActivity.class);
        intent.putExtra("key_viewfreetime", true);
        intent.putExtra("key_RoomstatusResponse", roomStatusResponse);
        startActivity(intent);
    }

    /**
     * Builds the edit form's date label. A postpone always shows the today word. Otherwise the day
     * difference by DAY_OF_YEAR picks today, tomorrow or the day after, for differences of 0, 1 or
     * 2, and any other value shows MM-dd and a weekday. From Dec 31 to Jan 1 the difference is
     * negative, so the weekday form is used. Formatting errors give an empty label.
     */
    private String formatSelectedDate(Date selectedDate) {
        String selectDateStr = "";
        try {
            // 今明后天标签
            Calendar cal = Calendar.getInstance();
            Date today = new Date();
            cal.setTime(today);
            int toady = cal.get(Calendar.DAY_OF_YEAR);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            int lastDay = (calendar.get(Calendar.DAY_OF_YEAR) - toady);
            SimpleDateFormat sdf;
            if (hasCreator) {
                selectDateStr = "今天";
            } else {
                if (lastDay == 0) {
                    // Non-ASCII characters are not pattern letters in SimpleDateFormat, so the
                    // Chinese day words pass through as literal text after the MM-dd date.
                    sdf = new SimpleDateFormat("MM-dd " + "今天");
                } else if (lastDay == 1) {
                    sdf = new SimpleDateFormat("MM-dd " + "明天");
                } else if (lastDay == 2) {
                    sdf = new SimpleDateFormat("MM-dd " + "后天");
                } else {
                    sdf = new SimpleDateFormat("MM-dd " + "EEE");
                }
                selectDateStr = sdf.format(selectedDate);
            }
        } catch (Exception e) {
            DxLog.logForObject(this, "格式化日期失败:" + e.getMessage());
            selectDateStr = "";
        }
        return selectDateStr;
    }

    /**
     * Treats a null active network as offline. It shows a short toast and returns false, so
     * callers skip sending their request.
     */
    private boolean checkNetwork() {
        if (NetworkUtils.getActiveNetworkInfo(this) == null) {
            Toast.makeText(this, getString(R.string.common_timeout_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}

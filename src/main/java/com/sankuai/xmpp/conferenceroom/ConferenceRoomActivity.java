/*
 * Runs the meeting-room search screen. onCreate posts a building-list request on the background
 * bus, and fetchBuildingList later fills buildingMap, picks the building to show (saved
 * preference, then the default name, then the first entry) and derives the group-size options.
 * Taps go through onClick, which opens bottom wheel dialogs for building, group size, device, date
 * and start time; each dialog's commit writes its choice into fields of this activity. The
 * capacity, device and building pickers share one lazily built dialog and re-register its buttons
 * every time it opens. The search button reads those fields, checks them in order and starts the
 * room list with them as extras.
 */
package com.sankuai.xmpp.conferenceroom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.roommanager.MyBookRoomActivity;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.ItemTextListener;
import com.sankuai.xmpp.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ActivityToolbarHelper;
import unnamed.FetchBuildingListRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.BuildingInfo;
import unnamed.BuildingListResult;
import unnamed.ScreenTypeMap;
import unnamed.TimeSlotUtil;

/**
 * 会议室预定主页面
 */
public class ConferenceRoomActivity extends BaseEventLogActivity implements View.OnClickListener {
    /**
     * Keys are the building names shown in the picker. Each value's buildingId is sent as the
     * building id when searching.
     */
    HashMap<String, BuildingInfo> buildingMap = new HashMap<>();

    /**
     * 保存所选楼宇的键
     */
    private final String selectBuildingKey = "select_building";
    /**
     * 最小会议室容量
     */
    int minCapacity = 0;
    /**
     * 选着的日期
     */
    Date selectedDate;
    /**
     * 最大会议室容量
     */
    int maxCapacity = 0;
    /**
     * 选择的设备
     */
    int deviceId = 0;
    /**
     * 已确认的日期标签
     */
    String  selectedDateLabel;
    /**
     * 日期选择器中当前滚动到的日期标签（尚未确认）
     */
    String pickedDateLabel;
    /**
     * 日期选择器中当前滚动到的日期（尚未确认）
     */
    Date pickedDate;
    /**
     * 上午选择的数据集开始时间
     */
    ArrayList<Long> morningStartTimes = new ArrayList<>();
    /**
     * 上午选择的数据集时间标签
     */
    ArrayList<String> morningLabels  = new ArrayList<>();
    /**
     * 下午选择的数据集开始时间
     */
    ArrayList<Long> afternoonStartTimes  = new ArrayList<>();
    /**
     *  下午选择的数据集时间标签
     */
    ArrayList<String> afternoonLabels = new ArrayList<>();
    /**
     * 日期选择器的数据集
     */
    LinkedHashMap<String, Date> dateSet = new LinkedHashMap<>();
    /**
     * 默认的建筑物名字
     */
    private final String defaultBuildingName = "望京研发园F/G座";
    /**
     *  活动来源的标志
     */
    private final String sourceTag = "micro";
    /**
     * 人数选择器展示的数据集
     */
    ArrayList<String> capacityOptions;
    /**
     *  日期 WheelView 选择器
     */
    private WheelView dateWheel;
    /**
     * 日期的格式
     */
    SimpleDateFormat dateFormat  = new SimpleDateFormat("MM-dd");
    /**
     * Holds the buildingId of the chosen entry. The search itself reads buildingId from buildingMap by
     * selectedBuilding.
     */
    private String buildingId;
    /**
     *  选择的建筑名称
     */
    String selectedBuilding;
    /**
     * Toolbar helper. onCreate calls requestFeature before setContentView and calls initViews and
     * the title and icon setters after it.
     */
    private ActivityToolbarHelper titleBar;
    /**
     * Device filter labels loaded from the device_filters array. The device picker lists them, and
     * deviceCatalog turns the confirmed label into deviceId.
     */
    private String[] filterOptions;
    /**
     * Status object copied from every building-list result, including results with no buildings.
     */
    private ResultStatus bookingInfo;
    /**
     * Taken from the result's errorCode. It only matters when the building list is empty.
     */
    private int permissionCode;
    /**
     * Set to true just before each building-list request is posted and cleared when any result
     * arrives. While it is true and buildingMap is empty, tapping the building row only shows the
     * loading toast instead of one of the no-building tips.
     */
    boolean loadingBuildings;
    /**
     * Built on the first tap of the time row and then reused. Its period wheel (上午/下午) and slot
     * wheel are refilled from selectedDate every time it opens.
     */
    Dialog timeDialog;
    WheelView periodWheel;
    WheelView timeWheel;
    /**
     * One bottom dialog shared by the capacity, device and building pickers. Whichever case opens
     * it sets the wheel items and re-registers commit and cancel, so commit always acts on the
     * picker that was opened last.
     */
    Dialog pickerDialog;
    /**
     * Built on the first tap of the date row. Its wheel listener and buttons are set only once,
     * and its items are rebuilt on every open.
     */
    Dialog dateDialog;
    /**
     * Epoch milliseconds of the slot confirmed in the time dialog, or 0 until a slot is confirmed.
     * The search keeps only its hour, minute and second and places them on selectedDate.
     */
    long selectedStartTime;
    /**
     * Shared catalog whose getCode maps a device filter label to the numeric deviceId sent with
     * the search.
     */
    ScreenTypeMap deviceCatalog;
    /**
     * 选择的设备筛选项
     */
    String selectedFilter;
    /**
     * 选择的时间
     */
    String selectedTimeText = null;
    /**
     * Stores the last searched building name under selectBuildingKey. It is written only when a
     * search passes the building and capacity checks, and it is read when the building list
     * arrives.
     */
    private PreferenceHelper preferences;

    /**
     * Builds the toolbar, whose right button opens the bundled usage page in a web view. Posts the
     * first building-list request and sets both the confirmed and the scrolled date to now, so the
     * screen starts on today with the label "今天 MM-dd".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new ActivityToolbarHelper(this);
        titleBar.requestFeature();

        setContentView(R.layout.activity_book_room_datail);
        titleBar.initViews();
        titleBar.setTitle(R.string.oaplus_book_conference_room_title);
        titleBar.setRightButtonIcon(R.drawable.selector_calendar_ic);
        // Starting device label. The device picker uses its index in filterOptions as the wheel's
        // initial position.
        selectedFilter = "不限";


        titleBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConferenceRoomActivity.this, WebViewActivity.class);
                intent.putExtra("link_url", "file:///android_asset/html/meetingRoom.html");
                intent.putExtra("title", "使用说明");
                intent.putExtra("isShowDelete", false);
                startActivity(intent);
            }
        });
        preferences = PreferenceHelper.getInstance(this);
        // Set before posting so that tapping the building row before the result arrives shows the
        // loading toast rather than a no-building tip.
        loadingBuildings = true;
        backgroundBus.post(new FetchBuildingListRequest());

        filterOptions = getResources().getStringArray(R.array.device_filters);
        deviceCatalog = ScreenTypeMap.getInstance();

        // Both dates start at now. The date dialog's commit copies pickedDate into selectedDate,
        // so pickedDate must hold a date even if the wheel never reports an item.
        selectedDate = new Date();
        pickedDate = new Date();

        ((TextView) findViewById(R.id.oaplus_meeting_room_detail_meeting_date_text_view)).setText("今天 "
                + dateFormat.format(selectedDate));
    }

    /**
     * Receives the building list by bus subscription. It keeps the saved name if the result
     * contains it and its buildingId is non-null; otherwise it uses defaultBuildingName if the
     * result contains it; otherwise it uses the first key the result map yields. Example: if the
     * saved name "A" is absent and the default is absent too, the first entry, say "B", becomes
     * selectedBuilding with B's id.
     */
    @Subscribe
    public void fetchBuildingList(BuildingListResult response) {
        // Cleared on every result, so after an empty list the building tap shows a permission or
        // no-building tip instead of the loading toast.
        loadingBuildings = false;

        // An empty or missing list leaves buildingMap, selectedBuilding and capacityOptions as
        // they were. Only status and errorCode are updated below.
        if (response.buildings != null && response.buildings.size() > 0) {
            String select = preferences.getString(selectBuildingKey, "");

            // Falls back when nothing is saved or the saved building is no longer in the server's
            // list.
            if (IntentUtils.isEmpty(select) || !response.buildings.containsKey(select)) {
                selectedBuilding = defaultBuildingName;

                if (response.buildings.get(defaultBuildingName) != null) {
                    buildingId = response.buildings.get(defaultBuildingName).buildingId;
                } else {
                    // Runs only when the default name is missing. It takes the first entry and
                    // breaks, replacing the default name set just above.
                    for (Map.Entry<String, BuildingInfo> entry : response.buildings.entrySet()) {
                        selectedBuilding = entry.getKey();
                        buildingId = entry.getValue().buildingId;
                        break;
                    }
                }

                ((TextView) findViewById(R.id.activity_meeting_room_detail_selected_building_text_view))
                        .setText(selectedBuilding);
            } else {
                // The saved building is present, but its id may be null. In that case the same
                // default-then-first fallback applies.
                buildingId = response.buildings.get(select).buildingId;

                if (buildingId != null) {
                    selectedBuilding = select;
                } else {
                    selectedBuilding = defaultBuildingName;

                    if (response.buildings.get(defaultBuildingName) != null) {
                        buildingId = response.buildings.get(defaultBuildingName).buildingId;
                    } else {
                        for (Map.Entry<String, BuildingInfo> entry : response.buildings.entrySet()) {
                            selectedBuilding = entry.getKey();
                            buildingId = entry.getValue().buildingId;
                            break;
                        }
                    }
                }

                ((TextView) findViewById(R.id.activity_meeting_room_detail_selected_building_text_view))
                        .setText(selectedBuilding);
            }

            // Group-size labels come from the chosen building's capacity range, so the capacity
            // picker only offers sizes that building supports. selectedBuilding is a key of the
            // result on every path above, so this lookup finds an entry.
            capacityOptions = TimeSlotUtil.getGroupSizeOptions(
                    response.buildings.get(selectedBuilding).capacityMin,
                    response.buildings.get(selectedBuilding).capacityMax);

            // Replaces the whole map, so buildings that are missing from the newer list also
            // disappear from the picker.
            buildingMap.clear();
            buildingMap.putAll(response.buildings);
        }

        // These are stored even for an empty result. A non-zero errorCode is what makes the
        // building picker show the no-permission tip.
        bookingInfo = response.status;
        permissionCode = response.errorCode;
    }

    /**
     * Dispatches taps by view id. Each case either starts another screen directly or opens a wheel
     * dialog whose commit button updates the selection fields read by the search case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_meeting_rooom_detail_find_meeting_room_btn://立即查询
                // The intent is built at the start, but it is started only after every check below
                // passes.
                Intent intent = new Intent(ConferenceRoomActivity.this, FindConferenceRoomListActivity.class);

                // No building has been chosen yet, because no non-empty list has arrived, so no
                // search is made.
                if (IntentUtils.isEmpty(selectedBuilding)) {
                    Toast.makeText(ConferenceRoomActivity.this, R.string.building_empty, Toast.LENGTH_SHORT)
                            .show();
                } else if (minCapacity != 0
                        && maxCapacity != 0
                        && TimeSlotUtil.getGroupSizeOptions(buildingMap.get(selectedBuilding).capacityMin,
                        buildingMap.get(selectedBuilding).capacityMax).indexOf(minCapacity + "-" + maxCapacity + "人") == -1) {
                    // Reached when a limited range was confirmed but its label, such as "10-20人",
                    // is not among the current building's options. This can happen after switching
                    // to a building with a different capacity span, and the user must pick a size
                    // again.
                    Toast.makeText(ConferenceRoomActivity.this, "没有符合此人数的会议室,请重新选择", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    // The building is saved before the evening cutoff check, so a search blocked
                    // by that check still remembers the building.
                    preferences.edit().putString(selectBuildingKey, selectedBuilding).apply();
                    Date d = new Date();

                    // Same-day searches close after 19:15. At 19:15 the search passes; at 19:16 or
                    // at 20:00 it shows the toast and starts nothing.
                    if (isSameDay(d, selectedDate) && (d.getHours() > 19 || d.getHours() == 19 && d.getMinutes() > 15)) {
                        Toast.makeText(ConferenceRoomActivity.this, "亲,已过当日查找时间，换个时间再试吧!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        intent.putExtra("buildingId", buildingMap.get(selectedBuilding).buildingId);
                        // min and max are both 0 when the "no limit" option is chosen or no size
                        // was ever picked.
                        intent.putExtra("min", minCapacity);
                        intent.putExtra("max", maxCapacity);

                        // A slot was confirmed, so its clock time is combined with the chosen day.
                        // Example: selectedDate is tomorrow and the slot is 14:30, giving tomorrow
                        // at 14:30:00.
                        if (selectedStartTime != 0) {
                            Date startTime = new Date();
                            startTime.setTime(selectedStartTime);

                            Calendar time = Calendar.getInstance();
                            time.setTime(selectedDate);
                            time.set(Calendar.HOUR_OF_DAY, startTime.getHours());
                            time.set(Calendar.MINUTE, startTime.getMinutes());
                            time.set(Calendar.SECOND, startTime.getSeconds());

                            // Only a same-day time can already be past. Example: with a 10:00 slot
                            // chosen at 10:20, the toast shows and the search stops.
                            if (isSameDay(time.getTime(), new Date())) {
                                if (new Date().compareTo(time.getTime()) > 0) {
                                    Toast.makeText(ConferenceRoomActivity.this, "亲,已过当日查找时间，换个时间再试吧!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    intent.putExtra("startTime", time.getTimeInMillis());
                                }
                            } else {
                                intent.putExtra("startTime", time.getTimeInMillis());
                            }
                        } else {
                            // With no slot confirmed, another day starts at 09:00:00 and today
                            // starts at the current moment.
                            if (!isSameDay(new Date(), selectedDate)) {
                                Calendar time = Calendar.getInstance();
                                time.setTime(selectedDate);
                                time.set(Calendar.HOUR_OF_DAY, 9);
                                time.set(Calendar.MINUTE, 0);
                                time.set(Calendar.SECOND, 0);
                                intent.putExtra("startTime", time.getTime().getTime());
                            } else {
                                intent.putExtra("startTime", new Date().getTime());
                            }
                        }

                        // Day sent separately in yyyy-MM-dd form, taken from selectedDate and not
                        // from the start time.
                        intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(selectedDate));
                        intent.putExtra("device", deviceId);
                        // Marks the launch source for the list screen with the constant sourceTag.
                        intent.putExtra("from", sourceTag);
                        startActivity(intent);
                    }
                }

                break;

            //已借用会议室
            case R.id.activity_meeting_room_detail_borrowed_room:
                // Opens the borrowed-room records. No selection state is passed.
                intent = new Intent(this, BorrowConferenceRoomRecordActivity.class);
                startActivity(intent);
                break;

            case R.id.activity_meeting_room_detail_my_rooms:
                intent = new Intent(this, MyBookRoomActivity.class);
                startActivity(intent);
                break;

            //人数选着
            case R.id.activity_meeting_rooom_detail_meeting_capacity_view:
                // The options stay empty until a building with a capacity range is set, either
                // from the list result or from the building picker, so the tap does nothing until
                // then.
                if (capacityOptions == null || capacityOptions.size() == 0) {
                    break;
                }

                // The shared dialog is built by whichever of the three pickers opens first. All
                // three apply the same window settings: full width, dialog_min_height tall,
                // anchored bottom-left.
                if (pickerDialog == null) {
                    pickerDialog = new Dialog(this, R.style.customDialog);
                    pickerDialog.setContentView(R.layout.dialog_personal_bottom);
                    android.view.WindowManager.LayoutParams params = pickerDialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = getResources().getDimensionPixelOffset(R.dimen.dialog_min_height);
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.x = 0;
                    params.y = -10;
                    pickerDialog.onWindowAttributesChanged(params);
                    pickerDialog.setCanceledOnTouchOutside(true);
                }

                final WheelView wheel = (WheelView) pickerDialog.findViewById(R.id.wheel_view);

                // The wheel is given its own copy of the current options.
                ArrayList<String> tempCapacityOptions = new ArrayList<>();
                tempCapacityOptions.addAll(capacityOptions);

                // Preselects the confirmed range. Example: min 10 and max 20 give "10-20人". With 0
                // and 0 the label "0-0人" is never found, so the wheel falls back to the last
                // option, which commit treats as "no limit".
                int index = tempCapacityOptions.indexOf(minCapacity + "-" + maxCapacity + "人");

                if (index == -1) {
                    wheel.setItems(tempCapacityOptions, tempCapacityOptions.size() - 1);
                } else {
                    wheel.setItems(tempCapacityOptions, index);
                }

                pickerDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                    }
                });

                pickerDialog.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectOption = wheel.getSelectedText();

                        // The last option means no size limit. Both bounds become 0, which the
                        // search skips when checking and passes on as 0.
                        if (wheel.getSelected() == capacityOptions.size() - 1) {
                            ((TextView) findViewById(R.id.activity_meeting_room_detail_select_capacity))
                                    .setText(selectOption);
                            minCapacity = 0;
                            maxCapacity = 0;
                        } else {
                            ((TextView) findViewById(R.id.activity_meeting_room_detail_select_capacity))
                                    .setText(selectOption);
                            // Drops the trailing "人" and splits on "-". Example: "10-20人" becomes
                            // "10-20", which gives min 10 and max 20.
                            String res = selectOption.substring(0, selectOption.length() - 1);
                            String[] range = res.split("-");

                            if (range != null && range.length > 0) {
                                minCapacity = Integer.valueOf(range[0]);
                                maxCapacity = Integer.valueOf(range[1]);
                            }
                        }

                        pickerDialog.dismiss();
                    }
                });
                pickerDialog.show();
                break;

            case R.id.activity_meeting_room_detail_meeting_date_chooser_text_view://日期
                if (dateDialog == null) {
                    dateDialog = new Dialog(this, R.style.customDialog);
                    dateDialog.setContentView(R.layout.dialog_personal_bottom_date);
                    dateWheel = (WheelView) dateDialog.findViewById(R.id.wheel_view);
                    // Scrolling only records the item under the wheel in pickedDate and
                    // pickedDateLabel. Nothing is confirmed until commit.
                    dateWheel.setOnSelectListener(new ItemTextListener() {
                        @Override
                        public void onItemTextChanged(int selectedIndex, String item) {
                        }

                        @Override
                        public void onItemTextSet(int selectedIndex, String item) {

                            if (dateSet != null) {
                                pickedDate = dateSet.get(item);
                                pickedDateLabel = item;
                            }
                        }

                    });
                    dateDialog.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a different day clears the remembered slot label, so the
                            // time wheel opens at the first slot instead of restoring an earlier
                            // label.
                            if (!isSameDay(selectedDate, pickedDate)) {
                                selectedTimeText = null;
                            }

                            selectedDate = pickedDate;
                            selectedDateLabel = pickedDateLabel;

                            if (selectedDate != null) {
                                // The prefix depends on the day difference from now: 0 gives 今天, 1
                                // gives 明天, 2 gives 后天, and anything else gives the weekday name,
                                // followed by MM-dd.
                                int day = TimeSlotUtil.getDayDifference(selectedDate, new Date());

                                String dateStr = null;
                                if (day == 0) {
                                    dateStr = "今天 " + dateFormat.format(selectedDate);
                                } else if (day == 1) {
                                    dateStr = "明天 " + dateFormat.format(selectedDate);
                                } else if (day == 2) {
                                    dateStr = "后天 " + dateFormat.format(selectedDate);
                                } else {
                                    dateStr = WeekUtils.getWeekdayName(selectedDate) + " "
                                            + dateFormat.format(selectedDate);
                                }

                                ((TextView) findViewById(R.id.oaplus_meeting_room_detail_meeting_date_text_view))
                                        .setText(dateStr);
                            }

                            dateDialog.dismiss();
                        }
                    });

                    dateDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dateDialog.dismiss();
                        }
                    });

                    final android.view.WindowManager.LayoutParams dateWindowsParmas = dateDialog.getWindow().getAttributes();
                    dateWindowsParmas.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dateWindowsParmas.height = getResources().getDimensionPixelOffset(R.dimen.dialog_min_height);
                    dateWindowsParmas.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    dateWindowsParmas.x = 0;
                    dateWindowsParmas.y = -10;
                    dateDialog.onWindowAttributesChanged(dateWindowsParmas);
                    dateDialog.setCanceledOnTouchOutside(true);
                }

                // Options are rebuilt from today on every open, as 14 label-to-date entries. The
                // insertion order of the LinkedHashMap sets the wheel order.
                dateSet.clear();

                dateSet.putAll(TimeSlotUtil.getDateLabels(new Date(), 14));
                ArrayList<String> tempDateOptions = new ArrayList<>();
                tempDateOptions.addAll(dateSet.keySet());

                // Restores the confirmed label's position. If the label is no longer in the
                // rebuilt list, for example after days have passed, the wheel goes to index 0.
                if (selectedDateLabel != null) {
                    int pos = tempDateOptions.indexOf(selectedDateLabel);

                    if (pos != -1) {
                        dateWheel.updateItems(tempDateOptions, pos);
                    } else {
                        dateWheel.updateItems(tempDateOptions, 0);
                    }
                } else {
                    dateWheel.setItems(tempDateOptions, 0);
                }

                dateDialog.show();

                break;
            // The time dialog and its listeners are created once, but the slot lists below are
            // recomputed on every open so they match selectedDate and the current time.
            case R.id.activity_meeting_rooom_detail_meeting_time_chooser_text_view://时间

                if (timeDialog == null) {
                    timeDialog = new Dialog(this, R.style.customDialog);
                    timeDialog.setContentView(R.layout.dialog_personal_time_chooser);
                    android.view.WindowManager.LayoutParams windowsParmas = timeDialog.getWindow().getAttributes();
                    windowsParmas.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowsParmas.height = getResources().getDimensionPixelOffset(R.dimen.dialog_min_height);
                    windowsParmas.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    windowsParmas.x = 0;
                    windowsParmas.y = -10;
                    periodWheel = (WheelView) timeDialog.findViewById(R.id.wheel_view_time_period);
                    timeWheel = (WheelView) timeDialog.findViewById(R.id.wheel_view_time);

                    // Index 0 loads the morning labels and any other index loads the afternoon
                    // labels; the previous label is restored when it is present. Nothing happens
                    // when there are no morning slots, which is the after-11:45 case where the
                    // only period is 下午 and timeWheel already shows the afternoon labels.
                    periodWheel.setOnSelectListener(new ItemTextListener() {
                        @Override
                        public void onItemTextChanged(int selectedIndex, String item) {
                        }

                        @Override
                        public void onItemTextSet(int selectedIndex, String item) {
                            if (morningStartTimes.size() > 0) {
                                if (selectedIndex == 0) {
                                    ArrayList<String> tempLabels = new ArrayList<String>();
                                    tempLabels.addAll(morningLabels);

                                    if (!IntentUtils.isEmpty(selectedTimeText) && tempLabels.contains(selectedTimeText)) {

                                        int pos = tempLabels.indexOf(selectedTimeText);

                                        if (pos != -1) {
                                            timeWheel.updateItems(tempLabels, pos);
                                        } else {
                                            timeWheel.updateItems(tempLabels, 0);
                                            timeWheel.updateItems(tempLabels, 0);
                                        }

                                    } else {
                                        timeWheel.updateItems(tempLabels, 0);
                                    }
                                } else {
                                    ArrayList<String> tempLabels = new ArrayList<String>();
                                    tempLabels.addAll(afternoonLabels);

                                    if (!IntentUtils.isEmpty(selectedTimeText)
                                            && tempLabels.contains(selectedTimeText)) {

                                        int pos = tempLabels.indexOf(selectedTimeText);

                                        if (pos != -1) {
                                            timeWheel.updateItems(tempLabels, pos);
                                        } else {
                                            timeWheel.updateItems(tempLabels, 0);
                                        }

                                    } else {
                                        timeWheel.updateItems(tempLabels, 0);
                                    }
                                }

                            }
                        }

                    });

                    timeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timeDialog.dismiss();
                        }
                    });

                    // Uses the slot wheel's index to pick the start time from the list that
                    // matches the period. With no morning slots, index 0 of the period wheel is
                    // 下午, so the afternoon list is always used. Example: at 14:00 today, a morning
                    // lookup here would read the wrong list.
                    timeDialog.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (morningLabels.size() > 0) {
                                if (periodWheel.getSelected() == 0) {
                                    int selectedTime = timeWheel.getSelected();
                                    selectedStartTime = morningStartTimes.get(selectedTime);
                                    selectedTimeText = timeWheel.getSelectedText();
                                    ((TextView) findViewById(R.id.oaplus_meeting_room_detail_meeting_time_text_view))
                                            .setText(timeWheel.getSelectedText());
                                } else {
                                    int selectedTime = timeWheel.getSelected();
                                    selectedStartTime = afternoonStartTimes.get(selectedTime);
                                    selectedTimeText = timeWheel.getSelectedText();
                                    ((TextView) findViewById(R.id.oaplus_meeting_room_detail_meeting_time_text_view))
                                            .setText(timeWheel.getSelectedText());
                                }
                            } else {
                                int selectedTime = timeWheel.getSelected();
                                selectedStartTime = afternoonStartTimes.get(selectedTime);
                                selectedTimeText = timeWheel.getSelectedText();
                                ((TextView) findViewById(R.id.oaplus_meeting_room_detail_meeting_time_text_view))
                                        .setText(timeWheel.getSelectedText());
                            }

                            timeDialog.dismiss();
                        }
                    });

                    timeDialog.onWindowAttributesChanged(windowsParmas);
                    timeDialog.setCanceledOnTouchOutside(true);
                }

                // Cleared before refilling, so the index-aligned time and label lists always
                // describe the current selectedDate.
                morningStartTimes.clear();
                morningLabels.clear();
                afternoonStartTimes.clear();
                afternoonLabels.clear();

                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                LinkedHashMap<Long, String> timeSet;

                ArrayList<String> periodOptions = new ArrayList<String>();

                if (isSameDay(now, selectedDate)) {
                    String dateStr = format.format(now);
                    ((TextView) timeDialog.findViewById(R.id.oaplus_meeting_room_selected_date))
                            .setText(dateStr + "(今天)");

                    int hourOfDay = now.getHours();
                    int minIOfDay = now.getMinutes();

                    // 11:45 之前上午和下午的时间都可选，之后只剩下午
                    if (hourOfDay < 11 || (hourOfDay == 11 && minIOfDay <= 45)) {
                        // At 11:45 exactly both periods are offered; at 11:46 only the afternoon
                        // is offered. The slot wheel starts on the morning list to match period
                        // index 0.
                        timeSet = TimeSlotUtil.getMorningTimeSlots(selectedDate);
                        morningStartTimes.addAll(timeSet.keySet());
                        morningLabels.addAll(timeSet.values());

                        LinkedHashMap<Long, String> afternoonTimeSet = TimeSlotUtil.getAfternoonTimeSlots(selectedDate);
                        afternoonStartTimes.addAll(afternoonTimeSet.keySet());
                        afternoonLabels.addAll(afternoonTimeSet.values());

                        if (IntentUtils.isEmpty(selectedTimeText) || !morningLabels.contains(selectedTimeText)) {
                            timeWheel.setItems(morningLabels, 0);
                        } else {
                            int pos = morningLabels.indexOf(selectedTimeText);

                            if (pos != -1) {
                                timeWheel.setItems(morningLabels, pos);
                            } else {
                                timeWheel.setItems(morningLabels, 0);
                            }
                        }

                        periodOptions.add("上午");
                        periodOptions.add("下午");
                    } else {
                        // Afternoon only. If no afternoon slots remain, periodOptions and both
                        // lists stay empty, which leads to the toast below instead of the dialog.
                        timeSet = TimeSlotUtil.getAfternoonTimeSlots(selectedDate);

                        if (timeSet.size() > 0) {
                            periodOptions.add("下午");
                            afternoonStartTimes.addAll(timeSet.keySet());
                            afternoonLabels.addAll(timeSet.values());

                            if (IntentUtils.isEmpty(selectedTimeText) || !afternoonLabels.contains(selectedTimeText)) {
                                timeWheel.setItems(afternoonLabels, 0);
                            } else {
                                int pos = afternoonLabels.indexOf(selectedTimeText);

                                if (pos != -1) {
                                    timeWheel.setItems(afternoonLabels, pos);
                                } else {
                                    timeWheel.setItems(afternoonLabels, 0);
                                }
                            }
                        }
                    }
                } else {
                    // Another day: the header shows the date with its weekday name, and the full
                    // morning and afternoon slot sets are offered.
                    String dateStr = format.format(selectedDate);
                    ((TextView) timeDialog.findViewById(R.id.oaplus_meeting_room_selected_date))
                            .setText(dateStr + "("
                                    + WeekUtils.getWeekdayName(selectedDate) + ")");

                    timeSet = TimeSlotUtil.getMorningTimeSlots(selectedDate);
                    morningStartTimes.addAll(timeSet.keySet());
                    morningLabels.addAll(timeSet.values());

                    LinkedHashMap<Long, String> afternoonTimeSet = TimeSlotUtil.getAfternoonTimeSlots(selectedDate);
                    afternoonStartTimes.addAll(afternoonTimeSet.keySet());
                    afternoonLabels.addAll(afternoonTimeSet.values());

                    if (IntentUtils.isEmpty(selectedTimeText) || !morningLabels.contains(selectedTimeText)) {
                        timeWheel.setItems(morningLabels, 0);
                    } else {
                        int pos = morningLabels.indexOf(selectedTimeText);

                        if (pos != -1) {
                            timeWheel.setItems(morningLabels, pos);
                        } else {
                            timeWheel.setItems(morningLabels, 0);
                        }
                    }

                    periodOptions.add("上午");
                    periodOptions.add("下午");
                }

                // The period wheel is reset to its first option on every open, so it always
                // matches the list that timeWheel was given above.
                if (periodOptions.size() > 0) {
                    periodWheel.setItems(periodOptions, 0);
                }

                // For today with no slots left, only a toast is shown. The isShowing check keeps
                // an already open dialog from being shown twice.
                if (isSameDay(new Date(), selectedDate)) {
                    if (morningLabels.size() <= 0 && afternoonLabels.size() <= 0) {
                        Toast.makeText(ConferenceRoomActivity.this, "亲,已过当日的查找时间，换个时间再试吧!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (!timeDialog.isShowing()) {
                            timeDialog.show();
                        }
                    }
                } else {
                    timeDialog.show();
                }

                break;

            // The device picker reuses the shared dialog and starts on the index of the last
            // confirmed label in filterOptions.
            case R.id.activity_meeting_room_detail_select_device:
                if (pickerDialog == null) {
                    pickerDialog = new Dialog(this, R.style.customDialog);
                    pickerDialog.setContentView(R.layout.dialog_personal_bottom);
                    android.view.WindowManager.LayoutParams windowsParmas = pickerDialog.getWindow().getAttributes();
                    windowsParmas.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowsParmas.height = getResources().getDimensionPixelOffset(R.dimen.dialog_min_height);
                    windowsParmas.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    windowsParmas.x = 0;
                    windowsParmas.y = -10;
                    pickerDialog.onWindowAttributesChanged(windowsParmas);
                    pickerDialog.setCanceledOnTouchOutside(true);
                }

                final WheelView wheelDevice = (WheelView) pickerDialog.findViewById(R.id.wheel_view);
                ArrayList<String> tempDeviceOption = new ArrayList<>();
                tempDeviceOption.addAll(Arrays.asList(filterOptions));
                wheelDevice.setItems(tempDeviceOption, tempDeviceOption.indexOf(selectedFilter));

                pickerDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                    }
                });

                pickerDialog.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedOption = wheelDevice.getSelectedText();
                        // deviceId is the catalog code for the confirmed label. The label is kept
                        // so the next open starts on it.
                        deviceId = deviceCatalog.getCode(selectedOption);
                        selectedFilter = selectedOption;
                        ((TextView) findViewById(R.id.activity_meeting_room_detail_selected_device_text_view))
                                .setText(selectedOption);
                        pickerDialog.dismiss();
                    }
                });
                pickerDialog.show();

                break;

            case R.id.activity_meeting_room_detail_select_building:
                // With no buildings loaded, one of three outcomes applies: a loading toast while a
                // request is pending, a no-permission tip when the last result had a non-zero
                // errorCode, or a no-building tip otherwise.
                if (buildingMap == null || buildingMap.size() <= 0) {
                    if (loadingBuildings) {
                        Toast.makeText(ConferenceRoomActivity.this, R.string.building_loading,
                                Toast.LENGTH_LONG).show();
                    } else if (permissionCode != 0) {
                        // Confirming the tip sets loadingBuildings before posting a new request,
                        // so taps made while it is pending show the loading toast.
                        new AlertDialog.Builder(ConferenceRoomActivity.this)
                                .setTitle(R.string.no_permission_building_tip)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                loadingBuildings = true;
                                                backgroundBus.post(new FetchBuildingListRequest());
                                            }
                                        })
                                .show();

                    } else {
                        // The list came back empty without an error code. Confirming retries the
                        // fetch in the same way as the permission tip.
                        new AlertDialog.Builder(ConferenceRoomActivity.this)
                                .setTitle(R.string.no_building_tip)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                loadingBuildings = true;
                                                backgroundBus.post(new FetchBuildingListRequest());
                                            }
                                        })
                                .show();
                    }

                    break;
                }

                if (pickerDialog == null) {
                    pickerDialog = new Dialog(this, R.style.customDialog);
                    pickerDialog.setContentView(R.layout.dialog_personal_bottom);
                    android.view.WindowManager.LayoutParams windowsParmas = pickerDialog.getWindow().getAttributes();
                    windowsParmas.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowsParmas.height = getResources().getDimensionPixelOffset(R.dimen.dialog_min_height);
                    windowsParmas.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    windowsParmas.x = 0;
                    windowsParmas.y = -10;
                    pickerDialog.onWindowAttributesChanged(windowsParmas);
                    pickerDialog.setCanceledOnTouchOutside(true);
                }

                final WheelView selectPickerWheel = (WheelView) pickerDialog.findViewById(R.id.wheel_view);

                ArrayList<String> tempBuildingOptions = new ArrayList<>();
                // Names appear in the HashMap's iteration order, not sorted.
                tempBuildingOptions.addAll(buildingMap.keySet());

                selectPickerWheel.setItems(tempBuildingOptions, tempBuildingOptions.indexOf(selectedBuilding));

                pickerDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                    }
                });

                pickerDialog.findViewById(R.id.dialog_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit switches the building and recomputes capacityOptions from its
                        // range. It leaves minCapacity and maxCapacity as they were, so a range
                        // the new building lacks is caught by the search's capacity check.
                        String selectedOption = selectPickerWheel.getSelectedText();
                        selectedBuilding = selectedOption;
                        BuildingInfo entry = buildingMap.get(selectedBuilding);
                        capacityOptions = TimeSlotUtil.getGroupSizeOptions(entry.capacityMin, entry.capacityMax);
                        pickerDialog.dismiss();
                        ((TextView) findViewById(R.id.activity_meeting_room_detail_selected_building_text_view))
                                .setText(selectedOption);
                    }
                });

                pickerDialog.show();
                break;

        }
    }

    /**
     * Compares the DAY_OF_YEAR field of both dates in the default calendar. Example: 23:59 on one
     * day and 00:01 on the next give different values, so the result is false.
     */
    boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        int date1 = c1.get(Calendar.DAY_OF_YEAR);
        int date2 = c2.get(Calendar.DAY_OF_YEAR);

        if (date1 == date2) {
            return true;
        }

        return false;
    }

    /**
     * Dismisses the time dialog and the shared picker dialog, if they were created, before the
     * base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (timeDialog != null) {
            timeDialog.dismiss();
        }

        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        super.onDestroy();
    }
}

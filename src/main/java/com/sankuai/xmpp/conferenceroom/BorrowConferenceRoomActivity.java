/*
 * Lets the user pick a building, group size, device type, day and start time, then sends a
 * room-booking request and waits for its result. onCreate pre-fills the fields from Intent extras
 * and posts a FetchBuildingListRequest on backgroundBus. The answer arrives in fetchBuildingList,
 * which fills buildingMap and the group-size options. onClick dispatches on view id: the picker
 * rows open bottom wheel dialogs that write the selection fields, and the search button checks
 * them, builds a ScheduleItem and posts it. The user's vcard subtitle must be present before
 * posting, so the post happens either at once or later in vCardUpdated, and borrowConferenceRoom
 * restores the UI when the BorrowRoomResult arrives.
 */
package com.sankuai.xmpp.conferenceroom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.ItemTextListener;
import com.sankuai.xmpp.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.BorrowRoomResult;
import unnamed.FetchBuildingListRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.BuildingInfo;
import unnamed.BuildingListResult;
import unnamed.ScheduleItem;
import unnamed.ScreenTypeMap;
import unnamed.TimeSlotUtil;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class BorrowConferenceRoomActivity extends BaseActivity implements View.OnClickListener {
    private ActivityToolbarHelper actionBarHelper;

    @InjectView(R.id.screen_people_text)
    private TextView peopleText;

    @InjectView(R.id.screen_time_text)
    private TextView startTimeText;

    @InjectView(R.id.screen_type_text)
    private TextView deviceText;

    private ProgressDialog progressDialog;

    @InjectView(R.id.screen_date_text)
    TextView dateText;

    /**
     * Building id passed in by the caller; fetchBuildingList uses it to find the matching
     * display-name key in the building list.
     */
    private String buildingId;
    /**
     * Maps day labels to Dates in insertion order, so the date wheel lists days in the order
     * getDateLabels returned them; it is cleared and refilled each time the date dialog opens.
     */
    LinkedHashMap<String, Date> dateOptions = new LinkedHashMap<String, Date>();
    /**
     * Group-size labels for the selected building, rebuilt whenever the building changes; the
     * people picker treats its last entry as "no limit" and resets minPeople and maxPeople to 0
     * for it.
     */
    ArrayList<String> capacityOptions;
    Dialog dateDialog;
    /**
     * One dialog instance is shared by the building, people and device pickers; each opening
     * rebinds its wheel items and its confirm and dismiss listeners, so only the latest picker's
     * handlers are active.
     */
    Dialog optionDialog;
    Dialog timeDialog;

    /**
     * Display-name key into buildingMap, not the building id; the id is read back through
     * buildingMap.get(selectedBuilding).buildingId when the request is built.
     */
    String selectedBuilding;
    /**
     * Label of the committed day; pendingDateKey and pendingDate follow the date wheel and are
     * copied into selectedDateKey and date only when the date dialog is confirmed.
     */
    String selectedDateKey;
    HashMap<String, BuildingInfo> buildingMap = new HashMap<String, BuildingInfo>();
    /**
     * minPeople and maxPeople both 0 mean no group-size filter; the search branch then skips the
     * capacity check.
     */
    int minPeople = 0;
    int maxPeople = 0;
    /**
     * Device code as used by ScreenTypeMap; onCreate shows fixed labels for codes 1, 2 and 12, and
     * the search branch sends it as item.userName.
     */
    int deviceTypeIndex = 0;
    String deviceType;
    ScreenTypeMap deviceTypeManager;
    private String[] deviceTypes;

    String pendingDateKey;
    Date pendingDate;

    private ResultStatus resultStatus;
    /**
     * After a building-list result, a non-zero value selects the server-error retry dialog and
     * zero selects the timeout retry dialog.
     */
    private int errorCode;
    /**
     * True from each posted FetchBuildingListRequest until fetchBuildingList runs; while set,
     * tapping the building row only shows a "please wait" toast.
     */
    boolean requesting;
    /**
     * Set when the request item had to wait for the user's vcard; pendingItem holds that item
     * until vCardUpdated completes and posts it.
     */
    private boolean waitingVCard;
    private ScheduleItem pendingItem;

    @Inject
    private VcardManager vcardController;

    /**
     * Start-time labels must use this "HH:mm" form because they are matched by string against the
     * time wheel's labels.
     */
    private SimpleDateFormat startTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Label of the chosen start time, used to preselect the time wheel; startTimeMillis holds the
     * absolute instant, and 0 there means no start time is chosen.
     */
    String startTime;
    /**
     * The chosen day; the time dialog derives its slots from it and the search branch combines it
     * with the start time.
     */
    Date date;
    long startTimeMillis;

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private WheelView dateWheel;
    /**
     * Each millis list runs in parallel with its label list: both are filled from the keySet and
     * values of one map, which iterate in the same order, so index i of the time wheel maps to
     * millis entry i.
     */
    ArrayList<Long> morningTimeMillis = new ArrayList<Long>();
    ArrayList<String> morningTimeLabels = new ArrayList<String>();
    ArrayList<Long> afternoonTimeMillis = new ArrayList<Long>();
    ArrayList<String> afternoonTimeLabels = new ArrayList<String>();

    WheelView periodWheel;
    WheelView timeWheel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHelper = new ActivityToolbarHelper(this);
        actionBarHelper.init();
        setContentView(R.layout.fragment_screen_search_options);

        // The shared search layout is adapted here: the scan button and the separate start-time
        // row are hidden, the reset button gets the borrow label and the time text starts empty.
        findViewById(R.id.screen_hint_scan_btn).setVisibility(View.GONE);
        findViewById(R.id.screen_start_time_layout).setVisibility(View.GONE);
        actionBarHelper.setupBackButton();
        actionBarHelper.setupActions();
        ((TextView) findViewById(R.id.screen_reset_btn)).setText("借用");
        ((TextView) findViewById(R.id.screen_time_text)).setText("");

        actionBarHelper.setTitle(R.string.borrow_conference_room_title);

        // Missing extras read as 0, which every later check treats as "not set".
        buildingId = getIntent().getStringExtra("buildingId");
        minPeople = getIntent().getIntExtra("min", 0);
        maxPeople = getIntent().getIntExtra("max", 0);
        startTimeMillis = getIntent().getLongExtra("startTime", 0);
        deviceTypeIndex = getIntent().getIntExtra("device", 0);
        deviceTypeManager = ScreenTypeMap.getInstance();
        deviceType = deviceTypeManager.getName(deviceTypeIndex);

        // The "min-max人" text built here must equal a label from getGroupSizeOptions, because the
        // people picker and the search check find it with indexOf.
        if (maxPeople != 0) {
            peopleText.setText(minPeople + "-" + maxPeople + "人");
        }
        // formatStartTime returns null for a time already past today, so the label and startTime
        // then stay empty even though startTimeMillis is non-zero.
        if (startTimeMillis != 0) {
            Date date = new Date();
            date.setTime(startTimeMillis);
            startTime = formatStartTime(date);

            if (formatStartTime(date) != null) {
                startTimeText.setText(startTime);
            }
        }
        // Other codes leave the device text as the layout set it, while deviceType still holds the
        // ScreenTypeMap name.
        if (deviceTypeIndex == 1) {
            deviceText.setText("电视");
        } else if (deviceTypeIndex == 2) {
            deviceText.setText("投影");
        } else if (deviceTypeIndex == 12) {
            deviceText.setText("电视或投影");
        }

        // Without a start time the day defaults to now; otherwise it is the start time's own day.
        date = new Date();
        if (startTimeMillis != 0) {
            date.setTime(startTimeMillis);
        }
        // pendingDateKey starts equal to the committed label, so confirming the date dialog
        // without scrolling keeps the same day.
        selectedDateKey = TimeSlotUtil.getRelativeDateLabel(date);
        pendingDateKey = selectedDateKey;
        // Day difference picks the prefix: 0 gives the today label, 1 tomorrow, 2 the day after,
        // and any other value the weekday name, each followed by MM-dd, e.g. a date one day ahead
        // on 03-05 shows "明天 03-05".
        int diff = TimeSlotUtil.getDayDifference(date, new Date());
        String newText = "";
        if (diff == 0) {
            newText += "今天" + " " + dateFormat.format(date);
        } else if (diff == 1) {
            newText += "明天" + " " + dateFormat.format(date);
        } else if (diff == 2) {
            newText += "后天" + " " + dateFormat.format(date);
        } else {
            newText += WeekUtils.getWeekdayName(date) + " " + dateFormat.format(date);
        }
        dateText.setText(newText);
        pendingDate = date;

        // The flag is set before posting so a tap on the building row before the answer arrives
        // gets the waiting toast instead of a retry dialog.
        requesting = true;
        backgroundBus.post(new FetchBuildingListRequest());
        // Labels offered by the device picker; deviceType is looked up in this array to preselect
        // the wheel.
        deviceTypes = getResources().getStringArray(R.array.screen_type_options);
    }

    /**
     * Formats a start time as "HH:mm"; for a time later today the minutes are rounded up to the
     * next quarter hour, and for a time already past today it returns null.
     */
    private String formatStartTime(Date date) {
        Date now = new Date();
        if (TimeSlotUtil.isSameDay(date, now)) {
            // A same-day time earlier than now cannot be booked, so callers get null and show no
            // label.
            if (now.compareTo(date) > 0) {
                return null;
            }


            Calendar instance = Calendar.getInstance();
            instance.setTime(date);

            // Example: 10:07 gives 7 / 15 = 0, plus 1, so minute 15 and "10:15"; 10:52 gives
            // minute 60, which the lenient Calendar rolls into "11:00"; minutes already on a
            // quarter stay unchanged.
            int hours = instance.get(Calendar.HOUR_OF_DAY);
            int minutes = instance.get(Calendar.MINUTE);
            // rounds the minutes up to the next quarter hour
            if (hours <= 11 && (hours!=11 || instance.get(Calendar.MINUTE) <= 45)) {
                if (instance.get(Calendar.MINUTE) % 15 != 0) {
                    int t = instance.get(Calendar.MINUTE) / 15 + 1;
                    instance.set(Calendar.MINUTE, t * 15);
                }
            } else if (hours < 13 && hours == 13 && minutes <= 30) {
                instance.set(Calendar.HOUR_OF_DAY, 13);
                instance.set(Calendar.MINUTE, 30);
            } else if (instance.get(Calendar.MINUTE) % 15 != 0) {
                int t = instance.get(Calendar.MINUTE) / 15 + 1;
                instance.set(Calendar.MINUTE, t * 15);
            }
            return startTimeFormat.format(instance.getTime());
        }

        // Times on any other day are formatted unchanged, without rounding.
        return startTimeFormat.format(date);
    }

    /**
     * Receives the building list, keyed by display name, and restores the building chosen by the
     * caller; requesting is cleared first so the building row leaves its waiting state even when
     * the list is empty.
     */
    @Subscribe
    public void fetchBuildingList(BuildingListResult brResult) {
        requesting = false;
        if (brResult.buildings != null && brResult.buildings.size() > 0) {
            // Every entry is scanned and the last one whose buildingId matches wins; with no
            // match, selectedBuilding keeps its earlier value, which is null on first load.
            Iterator<String> iter = brResult.buildings.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (IntentUtils.isEqual(brResult.buildings.get(key).buildingId, buildingId)) {
                    selectedBuilding = key;
                }
            }
            ((TextView) findViewById(R.id.screen_building_text)).setText(selectedBuilding);
            // Capacity options are derived only when the selected key exists in the result; the
            // map is then refilled so the pickers see the new list.
            buildingMap.clear();
            BuildingInfo entry = brResult.buildings.get(selectedBuilding);
            if (entry != null) {
                capacityOptions = TimeSlotUtil.getGroupSizeOptions(entry.capacityMin, entry.capacityMax);
            }
            buildingMap.putAll(brResult.buildings);
        }
        // Status and code are stored even when the list is empty; errorCode later chooses the
        // wording of the retry dialog.
        resultStatus = brResult.status;
        errorCode = brResult.errorCode;
    }

    /**
     * Ends a booking attempt: the progress dialog goes away and the search button is enabled again
     * before the result is judged, so the user can retry after an error.
     */
    @Subscribe
    public void borrowConferenceRoom(BorrowRoomResult request) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        findViewById(R.id.search_button).setEnabled(true);
        if (request != null) {
            // An ERROR status stays on this screen with a toast; any other status opens
            // BorrowConferenceResultActivity.
            if (request.status == ResultStatus.ERROR) {
                // On error a non-empty message is shown to the user; otherwise a
                // generic failure text is shown.
                if (IntentUtils.isEmpty(request.message)) {
                    Toast.makeText(this, "借用会议室失败,请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, request.message, Toast.LENGTH_SHORT).show();
                }

            } else {
                startActivity(new Intent(this, BorrowConferenceResultActivity.class));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Building row: with no buildings loaded, it shows a waiting toast or a retry dialog
            // instead of the picker.
            case R.id.screen_building_select_layout:
                if (buildingMap == null || buildingMap.size() <= 0) {
                    if (requesting) {
                        Toast.makeText(this, "正在请求，请稍后再试", Toast.LENGTH_LONG).show();
                    } else {
                        // Both retry dialogs repost the request and set requesting again; the new
                        // answer reaches fetchBuildingList like the first one.
                        if (errorCode != 0) {
                            new AlertDialog.Builder(this)
                                    .setTitle("服务器异常，请重试")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requesting = true;
                                            backgroundBus.post(new FetchBuildingListRequest());
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setTitle("网络超时，请重试")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requesting = true;
                                            backgroundBus.post(new FetchBuildingListRequest());
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                }
                // The bottom dialog is built once: full width, fixed height from resources,
                // anchored at the bottom-left, and closed by a tap outside.
                if (optionDialog == null) {
                    optionDialog = new Dialog(this, R.style.Transparent_Dialog);
                    optionDialog.setContentView(R.layout.bottom_wheel_dialog);
                    WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.bottom_wheel_dialog_height);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.x = 0;
                    lp.y = -10;
                    optionDialog.onWindowAttributesChanged(lp);
                    optionDialog.setCanceledOnTouchOutside(true);
                }
                final WheelView view7 = (WheelView) optionDialog.findViewById(R.id.wheel_view);
                ArrayList<String> builds = new ArrayList<String>();
                // Building names appear in HashMap iteration order, not sorted; the current
                // building is preselected by its index in that list.
                builds.addAll(buildingMap.keySet());
                view7.setItems(builds, builds.indexOf(selectedBuilding));
                optionDialog.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionDialog.dismiss();
                    }
                });
                // On confirm the group-size options are recomputed for the new building, but
                // minPeople and maxPeople are kept; the search branch later rejects them if the
                // new building has no such label.
                optionDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedText = view7.getSelectedText();
                        selectedBuilding = selectedText;
                        BuildingInfo entry = buildingMap.get(selectedBuilding);
                        capacityOptions = TimeSlotUtil.getGroupSizeOptions(entry.capacityMin, entry.capacityMax);
                        optionDialog.dismiss();
                        ((TextView) findViewById(R.id.screen_building_text)).setText(selectedText);
                    }
                });
                optionDialog.show();
                break;
            // People row does nothing until capacity options exist, e.g. before the building list
            // arrives or when no building is selected.
            case R.id.screen_people_select_layout:
                if (capacityOptions == null || capacityOptions.size() == 0) {
                    break;
                }

                if (optionDialog == null) {
                    optionDialog = new Dialog(this, R.style.Transparent_Dialog);
                    optionDialog.setContentView(R.layout.bottom_wheel_dialog);
                    WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.bottom_wheel_dialog_height);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.x = 0;
                    lp.y = -10;
                    optionDialog.onWindowAttributesChanged(lp);
                    optionDialog.setCanceledOnTouchOutside(true);
                }
                final WheelView capacityWheel = (WheelView) optionDialog.findViewById(R.id.wheel_view);
                ArrayList<String> people = new ArrayList<String>();
                people.addAll(capacityOptions);
                // The current range is preselected by its label; when it is not in the list, e.g.
                // "0-0人" for no filter, the last entry is selected.
                int selected = people.indexOf(minPeople + "-" + maxPeople + "人");
                if (selected == -1) {
                    capacityWheel.setItems(people, capacityOptions.size() - 1);
                } else {
                    capacityWheel.setItems(people, selected);
                }
                optionDialog.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionDialog.dismiss();
                    }
                });
                optionDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedText = capacityWheel.getSelectedText();
                        // Choosing the last entry clears the filter to 0 and 0; any other label is
                        // parsed by dropping its final character and splitting on '-', e.g. "4-8人"
                        // becomes "4-8", giving minPeople 4 and maxPeople 8.
                        if (capacityWheel.getSelected() == capacityOptions.size() - 1) {
                            ((TextView) findViewById(R.id.screen_people_text)).setText(selectedText);
                            minPeople = 0;
                            maxPeople = 0;
                        } else {
                            ((TextView) findViewById(R.id.screen_people_text)).setText(selectedText);
                            String text = selectedText.substring(0, selectedText.length() - 1);
                            String[] nums = text.split("-");
                            if (nums != null && nums.length > 0) {
                                minPeople = Integer.valueOf(nums[0]);
                                maxPeople = Integer.valueOf(nums[1]);
                            }
                        }
                        optionDialog.dismiss();
                    }
                });
                optionDialog.show();
                break;
            // Device row: the labels come from the resource array loaded in onCreate.
            case R.id.screen_type_select_layout:
                if (optionDialog == null) {
                    optionDialog = new Dialog(this, R.style.Transparent_Dialog);
                    optionDialog.setContentView(R.layout.bottom_wheel_dialog);
                    WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.bottom_wheel_dialog_height);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.x = 0;
                    lp.y = -10;
                    optionDialog.onWindowAttributesChanged(lp);
                    optionDialog.setCanceledOnTouchOutside(true);
                }
                final WheelView view6 = (WheelView) optionDialog.findViewById(R.id.wheel_view);
                ArrayList<String> options = new ArrayList<String>();
                options.addAll(Arrays.asList(deviceTypes));
                // When deviceType is not among the labels, index 1 is preselected.
                int select = options.indexOf(deviceType);
                if (select == -1) {
                    view6.setItems(options, 1);
                } else {
                    view6.setItems(options, select);
                }
                optionDialog.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionDialog.dismiss();
                    }
                });
                optionDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedText = view6.getSelectedText();
                        // The chosen label is mapped back to a code through ScreenTypeMap, so
                        // deviceTypeIndex and deviceType stay in step.
                        deviceTypeIndex = deviceTypeManager.getCode(selectedText);
                        deviceType = selectedText;
                        ((TextView) findViewById(R.id.screen_type_text)).setText(selectedText);
                        optionDialog.dismiss();
                    }
                });
                optionDialog.show();
                break;
            // Date row: the dialog and its listeners are built only once; the wheel listener
            // updates just the pending fields as the user scrolls.
            case R.id.screen_date_layout:
                if (dateDialog == null) {
                    dateDialog = new Dialog(this, R.style.Transparent_Dialog);
                    dateDialog.setContentView(R.layout.bottom_date_wheel_dialog);
                    dateWheel = (WheelView) dateDialog.findViewById(R.id.wheel_view);
                    dateWheel.setOnSelectListener(new ItemTextListener() {
                        @Override
                        public void onItemTextSet(int i, String s) {
                            if (dateOptions != null) {
                                pendingDate = dateOptions.get(s);
                                pendingDateKey = s;
                            }
                        }

                        @Override
                        public void onItemTextChanged(int i, String s) {

                        }
                    });
                    dateDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirm copies the pending day into the committed fields and
                            // rebuilds the date label with the same prefix rules as onCreate; a
                            // null pendingDate leaves the text unchanged.
                            selectedDateKey = pendingDateKey;
                            date = pendingDate;
                            if (date != null) {
                                int diff = TimeSlotUtil.getDayDifference(date, new Date());
                                String newText = "";
                                if (diff == 0) {
                                    newText += "今天" + " " + dateFormat.format(date);
                                } else if (diff == 1) {
                                    newText += "明天" + " " + dateFormat.format(date);
                                } else if (diff == 2) {
                                    newText += "后天" + " " + dateFormat.format(date);
                                } else {
                                    newText += WeekUtils.getWeekdayName(date) + " " + dateFormat.format(date);
                                }
                                dateText.setText(newText);
                            }
                            dateDialog.dismiss();
                        }
                    });
                    dateDialog.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dateDialog.dismiss();
                        }
                    });
                    WindowManager.LayoutParams lp = dateDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.bottom_wheel_dialog_height);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.x = 0;
                    lp.y = -10;
                    dateDialog.onWindowAttributesChanged(lp);
                    dateDialog.setCanceledOnTouchOutside(true);
                }

                // Day labels are rebuilt from the current time on every opening, so the list
                // starts from today even if the screen stays open across midnight.
                dateOptions.clear();
                dateOptions.putAll(TimeSlotUtil.getDateLabels(new Date(), 7));
                ArrayList<String> opts = new ArrayList<String>();
                opts.addAll(dateOptions.keySet());
                // A previously committed label is kept selected through updateItems; if it is no
                // longer in the list, e.g. a day that has passed, the first entry is selected
                // instead.
                if (selectedDateKey != null) {
                    int dateIndex = opts.indexOf(selectedDateKey);
                    if (dateIndex != -1) {
                        dateWheel.updateItems(opts, dateIndex);
                    } else {
                        dateWheel.updateItems(opts, 0);
                    }
                } else {
                    dateWheel.setItems(opts, 0);
                }
                dateDialog.show();
                break;

            // Time row: the dialog is built once, and the period wheel switches the time wheel
            // between morning and afternoon labels, keeping startTime selected when that label is
            // present.
            case R.id.screen_hour_layout:
                if (timeDialog == null) {
                    timeDialog = new Dialog(this, R.style.Transparent_Dialog);
                    timeDialog.setContentView(R.layout.bottom_time_wheel_dialog);
                    WindowManager.LayoutParams lp = timeDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.bottom_wheel_dialog_height);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.x = 0;
                    lp.y = -10;
                    periodWheel = (WheelView) timeDialog.findViewById(R.id.period_wheel);
                    timeWheel = (WheelView) timeDialog.findViewById(R.id.time);
                    periodWheel.setOnSelectListener(new ItemTextListener() {
                        @Override
                        public void onItemTextSet(int i, String s) {
                            // With no morning slots the listener does nothing, because the period
                            // wheel then offers only the afternoon; otherwise index 0 is the
                            // morning.
                            if (morningTimeMillis.size() > 0) {
                                if (i == 0) {
                                    ArrayList<String> morning = new ArrayList<String>();
                                    morning.addAll(morningTimeLabels);
                                    if (!IntentUtils.isEmpty(startTime) && morning.contains(startTime)) {
                                        timeWheel.updateItems(morning, morning.indexOf(startTime));
                                    } else {
                                        timeWheel.updateItems(morning, 0);
                                    }
                                } else {
                                    ArrayList<String> afternoon = new ArrayList<String>();
                                    afternoon.addAll(afternoonTimeLabels);
                                    if (!IntentUtils.isEmpty(startTime) && afternoon.contains(startTime)) {
                                        timeWheel.updateItems(afternoon, afternoon.indexOf(startTime));
                                    } else {
                                        timeWheel.updateItems(afternoon, 0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemTextChanged(int i, String s) {

                        }
                    });
                    timeDialog.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            timeDialog.dismiss();
                        }
                    });
                    timeDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirm maps the time wheel's index into the millis list of the
                            // shown period; without morning slots the only period is the
                            // afternoon, so the afternoon list is used regardless of the period
                            // index.
                            if (morningTimeLabels.size() > 0) {
                                if (periodWheel.getSelected() == 0) {
                                    int selected = timeWheel.getSelected();
                                    startTimeMillis = morningTimeMillis.get(selected);
                                    startTime = timeWheel.getSelectedText();
                                    ((TextView) findViewById(R.id.screen_time_text)).setText(timeWheel.getSelectedText());
                                } else {
                                    int selected = timeWheel.getSelected();
                                    startTimeMillis = afternoonTimeMillis.get(selected);
                                    startTime = timeWheel.getSelectedText();
                                    ((TextView) findViewById(R.id.screen_time_text)).setText(timeWheel.getSelectedText());
                                }
                            } else {
                                int selected = timeWheel.getSelected();
                                startTimeMillis = afternoonTimeMillis.get(selected);
                                startTime = timeWheel.getSelectedText();
                                ((TextView) findViewById(R.id.screen_time_text)).setText(timeWheel.getSelectedText());
                            }
                            timeDialog.dismiss();
                        }
                    });
                    timeDialog.onWindowAttributesChanged(lp);
                    timeDialog.setCanceledOnTouchOutside(true);
                }
                // Header shows the chosen day as yyyy-MM-dd, first with the today marker, which
                // the other-day branch replaces with the weekday name.
                SimpleDateFormat dateFormat_ = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = dateFormat_.format(date);
                ((TextView) timeDialog.findViewById(R.id.data_text)).setText(dateStr + "(今天)");
                // For a same-day pick, the hour and minute of date decide whether morning slots
                // are still offered, e.g. 11:45 keeps both periods and 11:46 leaves only the
                // afternoon.
                int hourOfDate = date.getHours();
                int minuteOfDate = date.getMinutes();
                // All four slot lists are cleared each time the dialog opens, so they always match
                // the current value of date.
                morningTimeMillis.clear();
                morningTimeLabels.clear();
                afternoonTimeMillis.clear();
                afternoonTimeLabels.clear();
                if (TimeSlotUtil.isSameDay(new Date(), date)) {
                    ((TextView) timeDialog.findViewById(R.id.data_text)).setText(dateStr + "(今天)");
                    if (hourOfDate < 11 || (hourOfDate==11 && minuteOfDate <= 45)) {
                        HashMap<Long, String> morningOptions = TimeSlotUtil.getMorningTimeSlots(date);
                        morningTimeMillis.addAll(morningOptions.keySet());
                        morningTimeLabels.addAll(morningOptions.values());
                        HashMap<Long, String> afternoonOptions = TimeSlotUtil.getAfternoonTimeSlots(date);
                        afternoonTimeMillis.addAll(afternoonOptions.keySet());
                        afternoonTimeLabels.addAll(afternoonOptions.values());
                        if (!IntentUtils.isEmpty(startTime)) {
                            int startTimeIndex = morningTimeLabels.indexOf(startTime);
                            if (startTimeIndex != -1) {
                                timeWheel.setItems(morningTimeLabels, startTimeIndex);
                            } else {
                                timeWheel.setItems(morningTimeLabels, 0);
                            }
                        } else {
                            timeWheel.setItems(morningTimeLabels, 0);
                        }
                        ArrayList<String> periods = new ArrayList<String>();
                        periods.add("上午");
                        periods.add("下午");
                        periodWheel.setItems(periods, 0);

                    } else {
                        // Afternoon only: when no afternoon slots remain either, the lists stay
                        // empty and the toast below reports that today's booking time has passed,
                        // without showing the dialog.
                        LinkedHashMap<Long, String> afternoonOptions = TimeSlotUtil.getAfternoonTimeSlots(date);
                        if (afternoonOptions.size() > 0) {
                            ArrayList<String> periods = new ArrayList<String>();
                            periods.add("下午");
                            periodWheel.setItems(periods, 0);
                            afternoonTimeMillis.addAll(afternoonOptions.keySet());
                            afternoonTimeLabels.addAll(afternoonOptions.values());
                            if (!IntentUtils.isEmpty(startTime)) {
                                int startTimeIndex = afternoonTimeLabels.indexOf(startTime);
                                if (startTimeIndex != -1) {
                                    timeWheel.setItems(afternoonTimeLabels, startTimeIndex);
                                } else {
                                    timeWheel.setItems(afternoonTimeLabels, 0);
                                }
                            } else {
                                timeWheel.setItems(afternoonTimeLabels, 0);
                            }
                        }
                    }
                    if (TimeSlotUtil.isSameDay(new Date(), date)) {
                        if (morningTimeLabels.size() <= 0 && afternoonTimeLabels.size() <= 0) {
                            Toast.makeText(this, "亲，已过当日可借用的时间，明天再来试试吧!", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            if (!timeDialog.isShowing()) {
                                timeDialog.show();
                            }
                        }
                    } else {
                        timeDialog.show();
                    }
                } else {
                    ((TextView) timeDialog.findViewById(R.id.data_text)).setText(dateStr + "(" + WeekUtils.getWeekdayName(date) + ")");
                    HashMap<Long, String> morningOptions = TimeSlotUtil.getMorningTimeSlots(date);
                    morningTimeMillis.addAll(morningOptions.keySet());
                    morningTimeLabels.addAll(morningOptions.values());
                    HashMap<Long, String> afternoonOptions = TimeSlotUtil.getAfternoonTimeSlots(date);
                    afternoonTimeMillis.addAll(afternoonOptions.keySet());
                    afternoonTimeLabels.addAll(afternoonOptions.values());
                    if (!IntentUtils.isEmpty(startTime)) {
                        int startTimeIndex = morningTimeLabels.indexOf(startTime);
                        if (startTimeIndex != -1) {
                            timeWheel.setItems(morningTimeLabels, startTimeIndex);
                        } else {
                            timeWheel.setItems(morningTimeLabels, 0);
                        }
                    } else {
                        timeWheel.setItems(morningTimeLabels, 0);
                    }
                    ArrayList<String> periods = new ArrayList<String>();
                    periods.add("上午");
                    periods.add("下午");
                    periodWheel.setItems(periods, 0);
                }
                timeDialog.show();

                break;

            // Search button: checks run in order (building, start time, group size, the 19:15
            // same-day cutoff, start label, start not yet passed), and each failure shows a toast
            // and stops.
            case R.id.search_button:
                if (IntentUtils.isEmpty(selectedBuilding)) {
                    Toast.makeText(this, "请选择大厦", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (startTimeMillis==0) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    break;
                }

                // A group-size filter must still be a label of the current building, since the
                // building may have changed after the range was chosen.
                if (minPeople != 0 && maxPeople != 0) {
                    ArrayList<String> tmp = TimeSlotUtil.getGroupSizeOptions(buildingMap.get(selectedBuilding).capacityMin, buildingMap.get(selectedBuilding).capacityMax);
                    int hasThis = tmp.indexOf(minPeople + "-" + maxPeople + "人");
                    if (hasThis == -1) {
                        Toast.makeText(this, "没有符合此人数的会议室,请重新选择", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                // Request fields as filled below: userName carries the device code, date the day,
                // entryId the start instant, roomName the building id, timeRange the min and max
                // pair, and roomId the vcard subtitle.
                ScheduleItem item = new ScheduleItem();
                item.userName = String.valueOf(deviceTypeIndex);
                item.date = date;
                Date nowDate = new Date();
                // Same-day searches are refused after 19:15; at exactly 19:15 the request still
                // goes through.
                if (TimeSlotUtil.isSameDay(date, nowDate) && (nowDate.getHours() > 19 || (nowDate.getHours() == 19 && nowDate.getMinutes() > 15))) {
                    Toast.makeText(this, "亲,已过查找时间，换个时间再试吧!", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (startTime == null) {
                    Toast.makeText(this, "请选择开始时间!", Toast.LENGTH_SHORT).show();
                    break;
                }

                // For today, the start's hour, minute and second are placed on the chosen day and
                // compared with now, so a start that has already passed is refused.
                if (TimeSlotUtil.isSameDay(date, new Date())) {
                    if (startTimeMillis!=0) {
                        Date selectedStartDate = new Date();
                        selectedStartDate.setTime(startTimeMillis);
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(date);
                        ca.set(Calendar.HOUR_OF_DAY, selectedStartDate.getHours());
                        ca.set(Calendar.MINUTE, selectedStartDate.getMinutes());
                        ca.set(Calendar.SECOND, selectedStartDate.getSeconds());
                        Date now = new Date();
                        if (now.compareTo(ca.getTime()) > 0) {
                            Toast.makeText(this, "亲,已过查找时间，换个时间再试吧!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // entryId is startTimeMillis when that instant already falls on the chosen day;
                // otherwise its time of day is moved onto the chosen day, e.g. 14:30 picked for
                // today and the day then changed to tomorrow gives tomorrow at 14:30, with
                // milliseconds taken from date.
                if (startTimeMillis!=0) {
                    Date selectedStartDate = new Date();
                    selectedStartDate.setTime(startTimeMillis);
                    if (TimeSlotUtil.isSameDay(date, selectedStartDate)) {
                        item.entryId = startTimeMillis;
                    } else {
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(date);
                        ca.set(Calendar.HOUR_OF_DAY, selectedStartDate.getHours());
                        ca.set(Calendar.MINUTE, selectedStartDate.getMinutes());
                        ca.set(Calendar.SECOND, selectedStartDate.getSeconds());
                        item.entryId = ca.getTimeInMillis();
                    }
                }
                item.roomName = buildingMap.get(selectedBuilding).buildingId;

                item.timeRange = new Pair<Integer, Integer>(minPeople, maxPeople);


                // The user's vcard subtitle is required as roomId; when it is missing the item is
                // parked in pendingItem and the vcard is requested, and vCardUpdated posts the
                // item later.
                UserVcard uvard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                if (uvard == null || IntentUtils.isEmpty(uvard.getSubtitle())) {
                    pendingItem = item;
                    waitingVCard = true;
                    vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                } else {
                    item.roomId = uvard.getSubtitle();
                    backgroundBus.post(item);
                    waitingVCard = false;
                }

                // The button stays disabled and the progress dialog stays up until a
                // BorrowRoomResult event reaches borrowConferenceRoom.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                // The button is disabled and the progress dialog shown on both paths, whether the
                // item was posted now or is waiting for the vcard.
                findViewById(R.id.search_button).setEnabled(false);
                progressDialog.setMessage(getString(R.string.booking_tips));
                progressDialog.show();
                break;
        }
    }

    /**
     * Finishes a parked request: it acts only on a UTYPE vcard for the current uid while
     * waitingVCard is set, and clears the flag before posting so each parked item is sent at most
     * once.
     */
    @Subscribe
    public void vCardUpdated(VcardSaved vcardSaved) {
        if (vcardSaved.info != null && vcardSaved.info.getVcardId().getId() == DxContext.getInstance().getUid()) {
            if (vcardSaved.info.getVcardId().getVcardType() == VcardType.UTYPE) {
                if (waitingVCard) {
                    waitingVCard = false;
                    UserVcard uvard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                    // If the refreshed vcard still has no subtitle, nothing is posted.
                    if (uvard != null && !IntentUtils.isEmpty(uvard.getSubtitle())) {
                        // The item built in the search branch is completed with roomId and posted.
                        ScheduleItem item = pendingItem;
                        item.roomId = uvard.getSubtitle();
                        backgroundBus.post(item);
                    }
                }
            }
        }
    }

    /**
     * Dismisses the option and time dialogs when the activity is destroyed so their windows do not
     * outlive it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (optionDialog != null) {
            optionDialog.dismiss();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }
}

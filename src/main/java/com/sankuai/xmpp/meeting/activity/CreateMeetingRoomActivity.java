/*
 * Runs the screen where the user names and creates a meeting room through the shared
 * MeetingSdkManager. A tap on the create button checks the trimmed name length and network access,
 * shows a progress dialog and asks the manager to create the room; the manager reports back
 * through onCreateRoomResult, which dismisses the dialog and, on success, moves to
 * MeetingEntranceActivity with the new room id. The first success recorded in preferences shows an
 * explanatory dialog first, and later successes show a toast. The activity registers itself as the
 * manager's create and join listener in onCreate, so callbacks reach it only after that point.
 */
package com.sankuai.xmpp.meeting.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.CreateRoomListener;
import unnamed.MeetingSdkManager;
import unnamed.ProgressListener;
import unnamed.RoomInfo2;
import unnamed.RoomLockMode;
import unnamed.RoomStyle;
import unnamed.RoomType;

/**
 * Screen for naming and creating a meeting room. Create results arrive through onCreateRoomResult and
 * join progress through onProgress, both from the shared MeetingSdkManager.
 */
public class CreateMeetingRoomActivity extends BaseActivity implements TextWatcher, ProgressListener, CreateRoomListener {
    @InjectView(R.id.meeting_room_name_edit)
    EditText roomNameEdit;
    @InjectView(R.id.create_meeting_btn)
    private Button createButton;
    /**
     * Stays null until the first accepted tap creates it, which is why onCreateRoomResult checks
     * for null before dismissing; later taps reuse the same instance.
     */
    protected ProgressDialog progressDialog;
    private ActivityTitleBar titleBar;
    MeetingSdkManager meetingManager;
    private int pendingRoomId;
    private RoomInfo2 pendingRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is shared, and these two setters make this activity the receiver of create
        // results and join progress until another screen or onDestroy replaces them.
        meetingManager = MeetingSdkManager.getInstance(this);
        meetingManager.setCreateRoomListener(this);
        meetingManager.setJoinListener(this);
        titleBar = new ActivityTitleBar(this);
        titleBar.init();
        setContentView(R.layout.activity_create_meeting_room);
        titleBar.setupViews();
        titleBar.setBackClickListener(new BackClick(this));
        titleBar.setTitleText(R.string.title_create_meetingroom);
        roomNameEdit.addTextChangedListener(this);
        createButton.setOnClickListener(new CreateRoomClick(this));
    }

    @Override
    protected void onDestroy() {
        // Only the create-room listener is this screen's alone: the join listener is taken over
        // by the screen that comes up next (the room list sets it again in onStart and onResume,
        // which run before this screen is destroyed).
        meetingManager.setCreateRoomListener(null);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onProgress(int event, int roomId, long radio) {
        if (roomId == 0 || pendingRoomId != roomId || pendingRoom == null) {
            return;
        }
        if (pendingRoom.roomId != roomId) {
            openMeetingRoom(pendingRoom);
        }
    }

    @Override
    public void onDone(int event, int roomId) {
    }

    /**
     * Code 0 means success, 2 shows the lock-specific failure text, and any other code shows the
     * generic failure text; the progress dialog is closed in every case.
     */
    @Override
    public void onCreateRoomResult(int code, final int roomId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (code == 0) {
            // The flag defaults to true when absent, so the first success shows the dialog. It is
            // written as false before the dialog appears, so every later success gets only a
            // toast, even if this dialog is never confirmed.
            boolean isFirstCreate = PreferenceHelper.getPreferences(this).getBoolean("meeting_first_create", true);
            if (isFirstCreate) {
                PreferenceHelper.apply(PreferenceHelper.getPreferences(this).edit().putBoolean("meeting_first_create", false));
                showCreateSuccessDialog(roomId);
            } else {
                Toast.makeText(this, "创建成功", Toast.LENGTH_LONG).show();
                openMeetingEntrance(roomId);
            }
        } else if (code == 2) {
            Toast.makeText(this, R.string.create_meeting_failed_lock, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.create_meeting_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button, which opens the entrance screen for
     * roomId, is the only way to close it.
     */
    private void showCreateSuccessDialog(final int roomId) {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("你已成功创建视频会议室。把你的会议室名称告诉他人，他人可以通过搜索会议室来和你视频沟通")
                .setNegativeButton("我知道了", new OpenEntranceClick(this, roomId)).setCancelable(false).create().show();
    }

    void openMeetingEntrance(int roomId) {
        Intent i = new Intent(this, MeetingEntranceActivity.class);
        i.putExtra("room_id", roomId);
        startActivity(i);
    }

    /**
     * The receiving screen gets both the whole room object, serialized under "meeting_info", and
     * its id under "room_id".
     */
    private void openMeetingRoom(RoomInfo2 roomInfo) {
        Intent i = new Intent(this, MeetingRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("meeting_info", roomInfo);
        i.putExtra("room_id", roomInfo.roomId);
        i.putExtras(bundle);
        startActivity(i);
    }

    private static class BackClick implements View.OnClickListener {
        final CreateMeetingRoomActivity activity;

        BackClick(CreateMeetingRoomActivity createmeetingroomactivity) {
            activity = createmeetingroomactivity;
        }

        public void onClick(View view) {
            activity.finish();
        }
    }

    private static class CreateRoomClick implements View.OnClickListener {
        final CreateMeetingRoomActivity activity;

        CreateRoomClick(CreateMeetingRoomActivity createmeetingroomactivity) {
            activity = createmeetingroomactivity;
        }

        /**
         * Validation uses the trimmed length, which must be from 2 to 20 inclusive: " ab " trims
         * to length 2 and passes, while "a" fails. The text passed to createRoom is the untrimmed
         * input, used for both name arguments.
         */
        public void onClick(View view) {
            if (activity.roomNameEdit.getText() != null) {
                if (activity.roomNameEdit.getText().toString().trim().length() < 2) {
                    Toast.makeText(activity, "\u60A8\u8F93\u5165\u7684\u5B57\u6570\u8FC7\u5C11\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.roomNameEdit.getText().toString().trim().length() > 20) {
                    Toast.makeText(activity, "\u60A8\u8F93\u5165\u7684\u5B57\u6570\u8FC7\u591A\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // When offline, only a toast is shown and no create request or progress dialog is
            // started.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The progress dialog is created once and reused on later taps. onCreateRoomResult
                // dismisses it.
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog(activity);
                }
                activity.progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(0x7f020167));
                activity.progressDialog.setMessage(activity.getResources().getString(0x7f0801d3));
                activity.progressDialog.show();
                activity.meetingManager.createRoom(activity.roomNameEdit.getText().toString(), activity.roomNameEdit.getText().toString(), RoomType.FREE, RoomLockMode.FREE, RoomStyle.MEETING, "");
                return;
            } else {
                Toast.makeText(activity, 0x7f08016b, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private static class OpenEntranceClick implements android.content.DialogInterface.OnClickListener {
        final CreateMeetingRoomActivity activity;
        final int roomId;

        OpenEntranceClick(CreateMeetingRoomActivity createmeetingroomactivity, int roomId) {
            activity = createmeetingroomactivity;
            this.roomId = roomId;
        }

        /**
         * Opens the entrance for the room id captured when the dialog was built, then closes the
         * dialog.
         */
        public void onClick(DialogInterface dialoginterface, int i) {
            activity.openMeetingEntrance(roomId);
            dialoginterface.dismiss();
        }
    }
}

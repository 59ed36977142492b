/*
 * Decides how to open the meeting room named by the "room_id" extra: enter directly, ask for a
 * password, or first leave the room the SDK reports as current. onCreate looks the room up through
 * the controller and picks a path; confirming the switch dialog asks the SDK manager to leave, and
 * the outcome arrives in onProgress, which reruns the password-or-enter choice. Password
 * submissions call joinMeeting and show a progress dialog, and onDone dismisses it and then
 * enters, reopens the password dialog or finishes. roomItem, currentVlid and progressDialog are
 * shared between onCreate and these callbacks, which rely on onCreate having set roomItem.
 */
package com.sankuai.xmpp.meeting.activity;

import com.sankuai.xmpp.R;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.meetingsdk.Current;
import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.utils.DxLog;

import unnamed.MeetingController;
import unnamed.MeetingSdkManager;
import unnamed.MeetingViewUtil;
import unnamed.ProgressListener;
import unnamed.RoomInfo2;
import unnamed.RoomLockMode;
import unnamed.RoomStyle;
import unnamed.SessionInfo;

/**
 * 会议室入口Activity
 */
public class MeetingEntranceActivity extends BaseFragmentActivity implements ProgressListener {

    private static final String TAG = "MeetingEntranceActivity";

    /**
     * Obtained in onCreate; this activity registers itself as its join listener, so onProgress and
     * onDone are delivered here.
     */
    MeetingSdkManager meetingConnector;
    @Inject
    private MeetingController meetingController;
    /**
     * Read from the intent extra; it defaults to 0 when the extra is missing.
     */
    private int roomId;
    /**
     * Captured once in onCreate; a value of 0 skips the switch-room prompt.
     */
    private int currentVlid;
    ProgressDialog progressDialog;
    RoomInfo2 roomItem;
    Dialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingConnector = MeetingSdkManager.getInstance(this);
        // Registered before any join or leave request so their callbacks reach this instance.
        meetingConnector.setJoinListener(this);
        roomId = getIntent().getIntExtra("room_id", 0);
        currentVlid = Current.getInstance().getVlid();
        roomItem = meetingController.getItem(roomId);
        DxLog.logMessage(TAG, "onCreate newMeetingRoomItem : " + roomItem);
        // A null lookup ends the activity without any message.
        if (roomItem == null) {
            finish();
        } else if (roomItem.style == RoomStyle.FREE) {
            Toast.makeText(this, R.string.can_not_enter_free_room, Toast.LENGTH_SHORT).show();
            finish();
        } else if (currentVlid != 0 && roomId != currentVlid && meetingController.getMeetingStatus() == 7) {
            showSwitchRoomDialog(roomItem, meetingConnector.toRoomInfo(currentVlid));
        } else {
            // A password is asked only for PASSWORD-locked rooms the user does not own, and even
            // then it is skipped when the status is 7.
            if (roomItem.limitmode == RoomLockMode.PASSWORD && roomItem.owner != SessionInfo.getInstance().getUserId()) {
                if(meetingController.getMeetingStatus() == 7) {
                    enterRoom(roomItem);
                } else {
                    showPasswordDialog(roomItem);
                }
            } else {
                enterRoom(roomItem);
            }
        }
    }

    /**
     * The dialog is reused while it exists; onDone sets it to null, so the next call builds a new
     * one.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
        progressDialog.setMessage(getResources().getString(R.string.pls_waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * The FREE check runs here as well because onProgress and onDone also reach this method; on
     * success the activity finishes so it does not stay under the room screen.
     */
    private void enterRoom(RoomInfo2 info) {
        if (info.style == RoomStyle.FREE) {
            Toast.makeText(this, R.string.can_not_enter_free_room, Toast.LENGTH_SHORT).show();
        } else {
            openRoom(info);
            finish();
        }
    }

    private void openRoom(RoomInfo2 info) {
        // No password is passed, so intents built this way never carry the "password" extra.
        launchMeetingRoom(info, null);
    }

    private void launchMeetingRoom(RoomInfo2 info, String pwd) {
        Intent intent = new Intent(this, MeetingRoomActivity.class);
        // Lets the extras bundle load RoomInfo2 with the class loader that defined it.
        intent.setExtrasClassLoader(info.getClass().getClassLoader());
        intent.putExtra("meeting_info", info);
        intent.putExtra("room_id", info.roomId);
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("password", pwd);
        }
        startActivity(intent);
    }
    
    /**
     * The message falls back to the raw currentVlid number when toRoomInfo returns null.
     */
    private void showSwitchRoomDialog(final RoomInfo2 roomItem, final RoomInfo2 current) {
        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示")
                .setMessage("您正在[" + (current != null ? current.name : String.valueOf(currentVlid)) + "]的会议室中,是否确定进入[" + roomItem.name + "]会议室")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the leave is requested here; the activity stays open, and entering
                        // happens in onProgress once the leave is reported.
                        meetingConnector.leaveMeeting();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Each call inflates a new view and overwrites the passwordDialog field, which both button
     * listeners dismiss.
     */
    final void showPasswordDialog(final RoomInfo2 room) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.meeting_password_dialog, null);
        final EditText text = (EditText) view.findViewById(R.id.meeting_password_edittext);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_button);
        TextView enter = (TextView) view.findViewById(R.id.dialog_sure_button);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows password_empty, and fewer than 4 characters shows
                // password_too_short; for example "123" is rejected and "1234" is sent.
                if (!TextUtils.isEmpty(text.getText())) {
                    if (text.getText().length() < 4) {
                        Toast.makeText(MeetingEntranceActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
                    } else {
                        // The join request goes out first; its result comes back through onDone,
                        // which closes the progress dialog.
                        meetingConnector.joinMeeting(room.roomId, text.getText().toString());
                        showProgress();
                        passwordDialog.dismiss();
                    }
                } else {
                    Toast.makeText(MeetingEntranceActivity.this, R.string.password_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
                finish();
            }
        });

        passwordDialog = new Dialog(this, R.style.dialog_full);
        passwordDialog.setContentView(view);
        // The dialog cannot be cancelled, so only its two buttons close it.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }
    
    @Override
    public void onProgress(int progress, int sid, long extra) {
        // 离开会议回调
        DxLog.logMessage(TAG, "onLeaveMeeting vlid : " + sid + ", mCurrentRoomId : " + currentVlid);
        // Acts only when sid is nonzero, equals the room recorded at creation and differs from the
        // target; with currentVlid 12 and target 30, sid 12 proceeds and sid 30 is ignored.
        if (sid != 0 && (currentVlid == sid) && (roomItem.roomId != sid)) {
            MeetingViewUtil.resetState();
            // Unlike onCreate, there is no status check here, so a PASSWORD-locked room the user
            // does not own always shows the dialog.
            if (roomItem.limitmode == RoomLockMode.PASSWORD && roomItem.owner != SessionInfo.getInstance().getUserId()) {
                showPasswordDialog(roomItem);
            } else {
                enterRoom(roomItem);
            }
        }
    }

    @Override
    public void onDone(int errCode, int sid) {
        DxLog.logMessage(TAG, "onJoinMeeting resCode : " + errCode + ", sid : " + sid);
        // step1:直接dismiss progressDialog
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so that showProgress creates a fresh dialog next time.
                    progressDialog = null;
                }
            }
        });
        // step2:根据errCode进行分步处理
        if (errCode == 0) {
            // 加入成功，进入会议室
            enterRoom(roomItem);
        } else if (errCode == 7) {
            // 密码错误，显示密码输入框，让用户重新输入
            Toast.makeText(this, "密码错误，请重新输入.", Toast.LENGTH_LONG).show();
            // Posted to the same main-thread queue after the dismissal above, so the old progress
            // dialog is closed before the password dialog appears.
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPasswordDialog(roomItem);
                }
            });
        } else {
            // 加入失败，退回前一页面
            Toast.makeText(this, "会议室进入失败.", Toast.LENGTH_LONG).show();
            // Every other code ends the activity after the toast.
            finish();
        }
    }
}

/*
 * Runs a meeting room screen: it joins the room given by the intent, then draws host and guest
 * video tiles and mic, speaker, camera and role controls from callbacks that the shared meeting
 * SDK manager delivers to this activity. Join, role, video, member and leave results arrive as
 * listener calls, and most of them post their view work to the main looper and rebuild tiles by
 * reading the manager's uid-to-role map. Tiles are ViewGroups kept in MeetingViewUtil by role.
 * createSurfaceView and createTextureView swap in a fresh video child, while bindVipVideo and
 * updateHostLayout hide video and show the member's info card instead. The audio route follows
 * speakerStopped and speakerphoneWasOn, which headset events, onCreate and onResume set. Static
 * flags in MeetingViewUtil carry mic, speaker, camera, data mode, role and the back flag across
 * screens, and onLogoff, the leave callback and a non-back onDestroy reset them.
 */
package com.sankuai.xmpp.meeting.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.meetingsdk.Current;
import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.meeting.layout.FlowLayout;
import com.sankuai.xmpp.utils.MiscUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TalkResultListener;
import unnamed.NetworkMonitor;
import unnamed.SessionInfo;
import unnamed.MeetingStateListener;
import unnamed.MeetingViewUtil;
import unnamed.MeetingSdkManager;
import unnamed.MeetingMessage;
import unnamed.RoomLockMode;
import unnamed.RoomInfo2;
import unnamed.RoomStyle;
import unnamed.TextMessageBody;
import unnamed.VcardType;
import unnamed.VideoPreviewListener;
import unnamed.MeetingEventListener;
import unnamed.HeadsetStateListener;
import unnamed.ProgressListener;
import unnamed.MeetingConnectionListener;
import unnamed.CallStateListener;

/**
 * Meeting room screen. It drives the meeting SDK through MeetingSdkManager and receives its
 * callbacks through the listener interfaces. MeetingConnectionListener is registered once in initManagers and
 * the other four in onResume. Shared view state (mic, speaker, camera, role, back flag) lives in
 * MeetingViewUtil's static fields, so it survives recreating this activity.
 */
public class MeetingRoomActivity extends BaseFragmentActivity implements View.OnClickListener, MeetingEventListener, HeadsetStateListener, ProgressListener, MeetingConnectionListener, CallStateListener {

    final String TAG = "MeetingRoomActivity";

    /**
     * Panel around the bottom bar; the toggle view hides and shows it together with bottomBar.
     */
    private RelativeLayout bottomPanel;

    private PowerManager powerManager;

    /**
     * Set true by startSpeaking and false by stopSpeaking, whatever the talk result turns out to
     * be.
     */
    private boolean speaking = false;
    /**
     * Track whether each bottom popup is open; the bar toggle checks the more popup first, so one
     * tap closes at most one popup.
     */
    private boolean identityPopupShowing = false;
    private boolean morePopupShowing = false;
    /**
     * True from requestRole until onApplyMeetingRoler answers, whatever the result; while set, the
     * speak button only shows a toast.
     */
    private boolean roleChangePending = false;
    /**
     * Camera-open state read by updateCameraIcon; onCreate seeds it from isVideoOpened, and the
     * open and close result callbacks set it, leaving the previous state in place when a request
     * fails.
     */
    private boolean videoEnabled = false;
    /**
     * Set by a successful onLoginRes. While set, joinMeeting skips the loading dialog,
     * onMemberDelta ignores deltas and onDone takes its rejoin branch, which clears it again.
     */
    private boolean reLogin = false;
    /**
     * True while a wired or Bluetooth headset holds the speakerphone off; the speaker button,
     * notifyPhoneIdle and maintainStatus will not turn the speaker on while it is set.
     */
    boolean speakerStopped = false;
    /**
     * Last phone state seen by the call callbacks, -1 until the first one; onDone and
     * notifyPhoneIdle compare it with the TelephonyManager constants.
     */
    private int phoneState = -1;
    /**
     * Whether the manager was talking when a call began, so notifyPhoneIdle can restart speaking
     * afterwards.
     */
    private boolean meetingActiveBeforeCall = false;
    /**
     * Set by systemEventReceiver on screen-off and logged in onPause; nothing in this class sets
     * it back to false.
     */
    boolean screenOff = false;
    /**
     * Guards registerReceiver and unregisterReceiver so each runs at most once per instance.
     */
    private boolean receiverRegistered = false;
    /**
     * Set by onDisconnected and by the after-call rejoin in notifyPhoneIdle; once true,
     * notifyPhoneIdle sends no more rejoins.
     */
    private boolean loginDisconnected = false;
    /**
     * Speakerphone state captured before a headset forced it off, so unplugging can put it back.
     */
    boolean speakerphoneWasOn;

    private LinearLayout bottomBar;
    private ImageButton backButton;
    private ImageButton quitButton;
    private TextView toggleButton;
    private TextView callButton;
    private TextView speakerButton;
    private TextView cameraButton;
    private TextView identityButton;
    private TextView moreButton;
    private TextView speakButton;
    TextView memberCountView;
    private TextView chatButton;

    /**
     * Created on first use and reused; onDone and onDestroy dismiss it.
     */
    ProgressDialog loadingDialog;
    private ProgressDialog leavingDialog;

    private PowerManager.WakeLock wakeLock;

    /**
     * Room looked up from the intent's room_id; onCreate finishes when the lookup gives null, so
     * the other methods read it without a null check.
     */
    RoomInfo2 currentRoom;
    private String password;
    /**
     * Meeting id that Current reported when this screen was created; onCreate compares it with the
     * room id to tell whether the running meeting is this room.
     */
    private int meetingVlid;
    private PopupWindow morePopupWindow;
    private PopupWindow identityPopupWindow;
    private TextView roomNameView;
    TextView headerText;
    private TextView hostIdentityButton;
    private TextView guestIdentityButton;
    private TextView listenerIdentityButton;
    MeetingSdkManager meetingManager;

    Dialog passwordDialog;
    private Dialog mediaCloseDialog;
    AudioManager audioManager;

    ImageView indicatorView;

    /**
     * Full screen width by half screen height; startVideoPreview fits the local preview against
     * these sizes.
     */
    RelativeLayout.LayoutParams videoContainerLayoutParams;

    /**
     * Half screen width by a quarter of the height, shared by the four guest tiles so that two
     * rows of two fill the half-height flow layout.
     */
    private RelativeLayout.LayoutParams smallVideoLayoutParams;

    ViewGroup videoContainer;
    /**
     * Guest tiles, inflated once in initViews and handed to MeetingViewUtil in saveLayout.
     */
    private ViewGroup videoLayout1, videoLayout2, videoLayout3, videoLayout4;
    private View bottomBarToggleView;
    FlowLayout videoFlowLayout;
    RelativeLayout messagePopupLayout;
    private boolean kickedOut = false;
    /**
     * Local user's role, 0 until onCreate reads Current. Role 0 cannot speak or open video from
     * the buttons, and the identity popup labels 1 as host and 2 as guest.
     */
    short currentRole = 0;

    /**
     * Copy of the manager's uid-to-role map from the last saveRoleSnapshot or successful role
     * change; onMeetingRolerChange compares incoming roles against it to decide which tiles to
     * drop.
     */
    private Map<Long, Short> memberRoles = new HashMap<>();

    /**
     * Message 4096 hides the chat popup; onMessageInfo sends it with a three-second delay and
     * removes any pending one first, so the delay restarts with each new message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    messagePopupLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private MeetingStateListener meetingStateListener = new MeetingStateListener() {
    };

    /**
     * Registered for volume changes and screen-off, but only screen-off changes anything here.
     */
    private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOff = true;
            }
        }
    };

    /**
     * Handles headset plug events. On plug-in the current speakerphone state is saved and the
     * speaker forced off. On unplug the speaker is restored only when neither a wired nor a
     * Bluetooth headset remains. Example: speaker on, wired headset plugged, speakerphoneWasOn
     * becomes true and the speaker goes off; after unplugging, the speaker comes back on.
     */
    @Override
    public void notifyHeadsetState(boolean isConnected) {
        DxLog.logMessage("MeetingRoomActivity", "notifyHeadsetState isConnected : " + isConnected);
        //监听耳机拔插来切换成耳机模式
        if (isConnected) {
            // Marks the speaker as held by a headset before turning it off, so the speaker button
            // ignores taps until the headset is removed.
            speakerStopped = true;
            speakerphoneWasOn = audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(false);

            // The icon update is posted to the main looper so that it touches views on the UI
            // thread whichever thread delivers this callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateSpeakerIcon();
                }
            });
        } else {
            DxLog.logMessage(TAG, "========notifyHeadsetState=====isSpeakerphoneOn : " + audioManager.isSpeakerphoneOn() + ", isBluethConnected : " + isBluetoothConnect() + ", mIsSpeakerphoneOn : " + speakerphoneWasOn);
            // Pulling one headset while another is still connected keeps the speaker off and
            // speakerStopped set.
            if (audioManager == null || !isBluetoothConnect() && !audioManager.isWiredHeadsetOn()) {
                speakerStopped = false;
                // When the speaker was on before the headset, it is turned back on. When it was
                // off, meeting status 7 keeps it off and any other status turns it on.
                if (speakerphoneWasOn) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    if (meetingManager.getMeetingStatus() == 7) {
                        audioManager.setSpeakerphoneOn(false);
                    } else {
                        audioManager.setSpeakerphoneOn(true);
                    }
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateSpeakerIcon();
                    }
                });
            }
        }
    }

    /**
     * True only when a default adapter exists and it reports the headset profile as
     * STATE_CONNECTED; connecting and disconnecting states count as not connected.
     */
    final boolean isBluetoothConnect() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) != BluetoothHeadset.STATE_DISCONNECTED
                && BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
    }

    /**
     * Checks the network and the room, sets up managers and views, joins unless the running
     * meeting is already this room, restores a role saved before leaving for another screen, and
     * sets the audio route for any headset. initManagers must run first because audioManager and
     * meetingManager are read throughout the rest of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_im_layout);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        DxLog.logMessage("MeetingRoomActivity", "=================onCreate==============" + this.hashCode());
        // finish inside onCreate goes straight to onDestroy, which is why onDestroy checks
        // meetingManager for null.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.meeting_joining_failed_by_no_network, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initManagers();
        initViews();

        // Restores the unread-chat dot from the shared flag, because a new message may have
        // arrived while another screen was in front.
        if (MeetingViewUtil.hasNewMessage) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        // Read before any join is sent here, so it reflects the meeting that was running when the
        // screen opened.
        meetingVlid = Current.getInstance().getVlid();
        int id = getIntent().getIntExtra("room_id", 0);
        // A missing extra gives room id 0; any id the manager cannot map ends the screen.
        currentRoom = meetingManager.toRoomInfo(id);

        if (currentRoom == null) {
            finish();
            return;
        }
        // A stored mobile-data choice is dropped when the network type now reads 1, so video is
        // shown again.
        if (MeetingViewUtil.mobileDataMode) {
            if (NetworkMonitor.getNetworkType(this) == 1) {
                MeetingViewUtil.mobileDataMode = false;
            }
        }
        // 设置房间名
        roomNameView.setText(currentRoom.name);

        // Current reporting -1 leaves currentRole at its default 0.
        short role = Current.getInstance().getRole();
        if (role != -1) {
            currentRole = role;
        }
        DxLog.logMessage(TAG, "onCreate role :" + role + " mCurentRoler : " + currentRole);

        if (null != currentRoom) {
            // Joins on its own only for a FREE lock mode or when the user owns the room, and then
            // with an empty password; otherwise no join is sent from here.
            if (currentRoom.limitmode == RoomLockMode.FREE || SessionInfo.getInstance().getUserId() == currentRoom.owner) {
                DxLog.logMessage(TAG, "onCreate meeting status  : " + meetingManager.getMeetingStatus());
                // Skips the join when status is 7 and the running meeting has this room's id, so
                // coming back to an open meeting does not join twice.
                if (meetingManager.getMeetingStatus() != 7
                        || meetingVlid != currentRoom.roomId) {
                    joinMeeting("");
                }
            }
        }

        // A listener's button is always shown off; other roles show the manager's live talking
        // state.
        if (currentRole == 0) {
            updateSpeakButton(false);
        } else {
            if (meetingManager.isTalking()) {
                updateSpeakButton(true);
            } else {
                updateSpeakButton(false);
            }
        }

        DxLog.logMessage(TAG, "onCreate isBackMeetingRoom : " + MeetingViewUtil.isBackMeetingRoom + ", mCurrentRoler : " + MeetingViewUtil.savedRole + ", getMeetingStatus : " + meetingManager.getMeetingStatus());
        // 从其他页面返回时恢复角色
        if (MeetingViewUtil.isBackMeetingRoom) {
            // currentRole differs from role only when Current reported -1 above, so the saved role
            // is applied again only then; in every other case isBackMeetingRoom stays true.
            if (currentRole != role) {
                currentRole = MeetingViewUtil.savedRole;
                meetingManager.applyRole(currentRole);
                MeetingViewUtil.isBackMeetingRoom = false;
            }
        }

        // Seeds the camera icon state, because open and close results only arrive after a request.
        videoEnabled = meetingManager.isVideoOpened(currentRoom.roomId);
        registerSystemReceiver();

        DxLog.logMessage(TAG, "initSystem  isWiredHeadsetOn : " + audioManager.isWiredHeadsetOn() + ", isBluethConnected : " + isBluetoothConnect() + ", isSpeakerStoped : " + speakerStopped + ", isSpeakerphoneOn : " + audioManager.isSpeakerphoneOn());
        // A headset present at start keeps the speaker off.
        if (audioManager.isWiredHeadsetOn() || isBluetoothConnect()) {
            speakerStopped = true;
            // With status 7 the speaker state is not captured, so a new instance keeps
            // speakerphoneWasOn at its default false.
            if (meetingManager.getMeetingStatus() != 7) {
                speakerphoneWasOn = audioManager.isSpeakerphoneOn();
            }
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } else {
            speakerStopped = false;
        }
    }

    /**
     * Saves whether the user was talking and mutes the mic as soon as a call rings in.
     */
    @Override
    public void notifyPhoneRinging() {
        DxLog.logMessage(TAG, "=================notifyPhoneRinging==============");
        phoneState = TelephonyManager.CALL_STATE_RINGING;
        meetingActiveBeforeCall = meetingManager.isTalking();
        stopSpeaking();
    }

    /**
     * An outgoing call goes straight to off-hook, so talking is saved and stopped here; an
     * incoming call that rang first was already handled in notifyPhoneRinging and its saved value
     * is kept.
     */
    @Override
    public void notifyPhoneOffhook() {
        DxLog.logMessage(TAG, "=================notifyPhoneOffhook==============");
        //被叫接通后不暂停说话
        if (phoneState != TelephonyManager.CALL_STATE_RINGING) {
            meetingActiveBeforeCall = meetingManager.isTalking();
            stopSpeaking();
        }
        phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * Runs when a call ends. It restores the speaker, resumes or stops talking, and rejoins the
     * meeting at most once after a connected call.
     */
    @Override
    public void notifyPhoneIdle() {
        DxLog.logMessage(TAG, "=================notifyPhoneIdle==============getMeetingStatus : " + meetingManager.getMeetingStatus() + ", isNetworkAvailable : " + NetworkUtils.isNetworkAvailable(this));
        // The speaker returns unless a headset holds it off or the user chose speaker status 0.
        if (!speakerStopped && MeetingViewUtil.speakerStatus != 0) {
            audioManager.setSpeakerphoneOn(true);
        }
        // Only a ringing state is reset here; an off-hook state is kept so that the rejoin check
        // below sees a call was connected.
        if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
            phoneState = TelephonyManager.CALL_STATE_IDLE;
        }

        // For a role that can speak, talking resumes when it was on before the call; otherwise it
        // is stopped unless mobile data mode is on.
        if (currentRole != 0) {
            if (meetingActiveBeforeCall) {
                startSpeaking();
            } else if (!MeetingViewUtil.mobileDataMode) {
                stopSpeaking();
            }
        }

        // 通话结束后重新加入会议（仅一次）
        if (!this.loginDisconnected) {
            // The rejoin uses the password Current holds. phoneState stays OFFHOOK until onDone
            // clears it, which also sends that answer into onDone's rejoin branch instead of the
            // first-join one.
            if (this.phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (meetingManager.getMeetingStatus() == 7) {
                    loginDisconnected = true;
                    joinMeeting(Current.getInstance().getPassword());
                }
            }
        }
    }

    /**
     * Every view click in this screen lands here. The identity popup buttons request roles 1, 2
     * and 0, and each closes the popup right away without waiting for the answer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_guest_role_in_identity_popup://主持人按钮
                requestRole((short) 1);
                hideIdentityPopup();
                break;
            case R.id.button_vip_role_in_identity_popup://嘉宾按钮
                requestRole((short) 2);
                hideIdentityPopup();
                break;
            case R.id.button_audience_role_in_identity_popup://听众按钮
                requestRole((short) 0);
                hideIdentityPopup();
                break;
            case R.id.button_toggle_video_in_more_popup://视频开关按钮
                // Turning the preview off sets cameraClosed so that later layout refreshes show
                // the info card instead of restarting the camera, then switches the user's tile
                // for the current role to the card.
                if (meetingManager.isRecordingVideo()) {
                    MeetingViewUtil.cameraClosed = true;
                    meetingManager.stopRecordVideo();
                    // UI更新
                    if (currentRole == 2) {
                        bindVipVideo(SessionInfo.getInstance().getUserId());
                    } else if (currentRole == 1) {
                        updateHostLayout(SessionInfo.getInstance().getUserId(), true);
                    }
                } else {
                    // Roles 1 and 2 both replace the video child of the user's tile for that role
                    // with a new TextureView and start the preview there; role 0 only gets a
                    // toast, and cameraClosed is already cleared before the role check.
                    MeetingViewUtil.cameraClosed = false;
                    if (currentRole == 1) {
                        if (meetingManager.isRecordingVideo()) {
                            meetingManager.stopRecordVideo();
                        }
                        TextureView textureView = createTextureView(MeetingViewUtil.getView(SessionInfo.getInstance().getUserId(), currentRole));
                        startVideoPreview(0, textureView);
                    } else if (currentRole == 2) {
                        if (meetingManager.isRecordingVideo()) {
                            meetingManager.stopRecordVideo();
                        }
                        TextureView textureView = createTextureView(MeetingViewUtil.getView(SessionInfo.getInstance().getUserId(), currentRole));
                        startVideoPreview(0, textureView);
                    } else if (currentRole == 0) {
                        Toast.makeText(MeetingRoomActivity.this, R.string.meeting_toast_can_not_open_video_by_listener, Toast.LENGTH_SHORT).show();
                    }
                }
                //更新图标
                updateVideoIcon();
                break;
            case R.id.button_speaker_in_more_popup:// 扬声器 按钮
                //判断扬声器开启或者关闭
                if (audioManager.isSpeakerphoneOn()) {
                    // Speaker status 0 or 1 records the user's choice for notifyPhoneIdle, onDone
                    // and maintainStatus. While a headset holds the speaker off, a tap to turn it
                    // on changes nothing, not even the icon.
                    MeetingViewUtil.speakerStatus = 0;
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    // 插着耳机时不打开扬声器
                    if (!speakerStopped) {
                        MeetingViewUtil.speakerStatus = 1;
                        audioManager.setSpeakerphoneOn(true);
                    } else {
                        break;
                    }
                }
                updateSpeakerIcon();
                break;
            case R.id.button_call_in_more_popup://电话按钮
                // Call state 0 starts a call into the room and states 2 and 3 stop it; other
                // states ignore the tap.
                switch (meetingManager.getCallState()) {
                    case 0:
                        meetingManager.startCall(currentRoom.roomId);
                        break;
                    case 2:
                    case 3:
                        meetingManager.stopCall(currentRoom.roomId);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.button_toggle_camera_in_more_popup://摄像头按钮
                // Only the request is sent here; onOpenVideoRes and onCloseVideoRes set
                // videoEnabled and the icon when the answer comes.
                if (meetingManager.isVideoOpened(currentRoom.roomId)) {
                    meetingManager.closeVideo(currentRoom.roomId);
                } else {
                    meetingManager.openVideo(currentRoom.roomId);
                }
                break;
            case R.id.meeting_bottom_bar_toggle:
                // With the panel shown, a tap first closes an open popup, checking the more popup
                // before the identity one, and hides panel and bar only when neither popup is
                // open.
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    if (morePopupShowing) {
                        morePopupShowing = false;
                        hideMorePopup();
                    } else if (identityPopupShowing) {
                        identityPopupShowing = false;
                        hideIdentityPopup();
                    } else {
                        bottomPanel.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.meeting_room_header_back://返回
                // Marks a return trip so onDestroy keeps the shared state and the next onCreate
                // can restore the saved role.
                MeetingViewUtil.isBackMeetingRoom = true;
                finish();
                break;
            case R.id.meeting_room_header_quit://退出
                // Cleared before asking, so if the leave goes through, onDestroy also resets the
                // shared state.
                MeetingViewUtil.isBackMeetingRoom = false;
                showExitDialog();
                break;
            case R.id.meeting_room_header_member_count://成员列表
                // The back flag keeps the meeting state alive while the member list is open.
                MeetingViewUtil.isBackMeetingRoom = true;
                Intent intent = new Intent(this, MeetingRoomNumberListActivity.class);
                intent.putExtra(MeetingRoomNumberListActivity.ROOM_ID_EXTRA, currentRoom.roomId);
                startActivity(intent);
                break;
            case R.id.meeting_header_chat_in_bottom_bar://讨论
                // Opening the chat counts as reading it, so both the dot and the shared unread
                // flag are cleared.
                indicatorView.setVisibility(View.GONE);
                MeetingViewUtil.hasNewMessage = false;
                MeetingViewUtil.isBackMeetingRoom = true;
                Intent intent1 = new Intent(this, MeetingChatActivity.class);
                intent1.putExtra("roomId", currentRoom.roomId);
                startActivity(intent1);
                break;
            case R.id.meeting_bottom_button_identity://自己角色
                // hideIdentityPopup clears the flag itself, so only the show path sets it here.
                if (identityPopupShowing) {
                    hideIdentityPopup();
                } else {
                    identityPopupShowing = true;
                    showIdentityPopup();
                }
                break;
            case R.id.meeting_bottom_button_speak://说话按钮
                // A pending role change and the listener role both block the button. Otherwise
                // micStatus records the user's choice, which maintainStatus reads later.
                if (roleChangePending) {
                    Toast.makeText(this, R.string.meeting_toast_speal_button_when_login, Toast.LENGTH_LONG).show();
                } else if (currentRole == 0) {
                    Toast.makeText(this, R.string.meeting_toast_spaek_button_when_audience, Toast.LENGTH_LONG).show();
                } else {
                    if (meetingManager.isTalking()) {
                        MeetingViewUtil.micStatus = 0;
                        stopSpeaking();
                    } else {
                        MeetingViewUtil.micStatus = 1;
                        startSpeaking();
                    }
                }
                break;
            case R.id.meeting_bottom_button_more://工具按钮
                // The guide shows on the first tap only: the preference defaults to true and is
                // saved as false before the guide starts; the popup still opens as well.
                if (PreferenceHelper.getPreferences(this).getBoolean("first_more", true)) {
                    PreferenceHelper.save(PreferenceHelper.getPreferences(this).edit().putBoolean("first_more", false));
                    Intent guideIntent = new Intent();
                    guideIntent.setClass(this, MeetingUserGuideActivty.class);
                    startActivity(guideIntent);
                }
                if (morePopupShowing) {
                    hideMorePopup();
                } else {
                    morePopupShowing = true;
                    showMorePopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no popup created yet nothing is dismissed and the flag is left as it is.
     */
    private void hideMorePopup() {
        if (morePopupWindow != null) {
            morePopupWindow.dismiss();
            morePopupShowing = false;
        }
    }

    private void hideIdentityPopup() {
        if (identityPopupWindow != null) {
            identityPopupWindow.dismiss();
            identityPopupShowing = false;
        }
    }

    /**
     * Only colour and drawable change; whether talking is on is decided by the callers.
     */
    void updateSpeakButton(boolean isSpeakStatus) {
        if (isSpeakStatus) {
            speakButton.setTextColor(getResources().getColor(R.color.ios_blue));
            speakButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_speak_open), null, null);
        } else {
            speakButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_speak_close), null, null);
            speakButton.setTextColor(getResources().getColor(R.color.ios_gray));
        }
    }

    /**
     * Listeners are set again on every resume so that the singleton manager's callbacks reach this
     * instance while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DxLog.logMessage(TAG, "=================onResume============== getMeetingStatus : " + meetingManager.getMeetingStatus());
        meetingManager.setMeetingListener(this);
        meetingManager.setJoinListener(this);
        meetingManager.setCallStateListener(this);
        meetingManager.setConnectionListener(this);
        // 已在会议中则刷新各个layout
        if (meetingManager.getMeetingStatus() == 7) {
            refreshLayouts();
            refreshMemberLayout();
        }

        // The manager is told UI status 2 on every resume and 1 on every pause.
        meetingManager.setUIStatus(2);
        // Acquired on each resume and released on each pause, so the bright wake lock is held only
        // while the screen is in front.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        DxLog.logMessage(TAG, "initSystem  isWiredHeadsetOn : " + audioManager.isWiredHeadsetOn() + ", isBluethConnected : " + isBluetoothConnect());
        // The audio route may have changed while paused. speakerphoneWasOn is captured only when
        // no headset was already holding the speaker off.
        if (audioManager.isWiredHeadsetOn() || isBluetoothConnect()) {
            if (!speakerStopped) {
                speakerphoneWasOn = audioManager.isSpeakerphoneOn();
            }
            speakerStopped = true;
            audioManager.setSpeakerphoneOn(false);
        } else {
            speakerStopped = false;
        }
    }

    /**
     * Starts the local camera into textureView and, when the first frame size arrives, fits the
     * view to that aspect inside the half-screen container. The resize runs on the main looper
     * because the size callback is handled off the view.
     */
    void startVideoPreview(final int sid, final TextureView textureView) {
        meetingManager.startRecordVideo(0, textureView, new VideoPreviewListener() {
            @Override
            public void onRecordVideo(final int width, final int height) {
                // Width over height: below 1 means a portrait frame, 1 or more a square or
                // landscape one.
                final float ratio = ((float) width) / ((float) height);
                DxLog.logMessage("MeetingRoomActivity", "onRecordVideo width : " + width + ", height : " + height + ", ratio : " + ratio);
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Portrait frame: narrow the view, then centre it horizontally in the
                        // container. Example on a 1080x1920 screen (container 1080x960) with a
                        // 480x640 frame: ratio 0.75, width 960*0.75 = 720, x = (1080-720)/2 = 180.
                        if (ratio < 1) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
                            layoutParams.width = (int) (videoContainerLayoutParams.height * ratio);
                            textureView.setLayoutParams(layoutParams);
                            textureView.setX((videoContainerLayoutParams.width - layoutParams.width) / 2);
                        } else {
                            // Square or landscape frame: the view keeps the full width and the
                            // height shrinks. Example: a 1280x720 frame gives ratio about 1.78, so
                            // a 1080-wide container gets height 1080/1.78, about 607, and the view
                            // is not moved.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
                            layoutParams.height = (int) (videoContainerLayoutParams.width / ratio);
                            textureView.setLayoutParams(layoutParams);
                        }
                    }
                });
            }

            @Override
            public void onRecordVideoFailed(int i, String s) {
                // A failed start is only logged; the tile keeps the empty TextureView created for
                // it.
                DxLog.logMessage("MeetingRoomActivity", "onRecordVideoFailed reason : " + i + ", s : " + s);
            }
        });
    }

    /**
     * Reads the manager's call state, not the meeting status: any value other than 0, including
     * the 2 and 3 that the call button stops, counts as active, and callers then show info cards
     * instead of others' video in several branches.
     */
    private boolean isMeetingActive() {
        return meetingManager.getCallState() != 0;
    }

    /**
     * Only the leave request is sent here, once the leaving dialog shows: the answer, on the
     * meeting worker, drops the dialog. The activity closes in onLeaveMeeting.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("确认退出吗?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showLeavingDialog();
                        meetingManager.leaveMeeting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create().show();
    }

    /**
     * Choosing the current role sends nothing and leaves roleChangePending clear; any other role
     * is marked pending until onApplyMeetingRoler answers.
     */
    private void requestRole(short role) {
        if (role != currentRole) {
            roleChangePending = true;
            meetingManager.applyRole(role);
        }
    }

    /**
     * Builds a modal password dialog that the back key cannot dismiss. OK rejoins with the trimmed
     * text, and Cancel closes the dialog and the screen.
     */
    final void showPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_meeting_password, null);
        final EditText passwordEdt = (EditText) dialogView.findViewById(R.id.edit_joining_meeting_password);
        TextView buttonCancel = (TextView) dialogView.findViewById(R.id.button_joining_meeting_left);

        ((TextView) dialogView.findViewById(R.id.button_joining_meeting_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input is ignored and the dialog stays open.
                String input = passwordEdt.getText() == null ? "" : passwordEdt.getText().toString().trim();
                if (input.length() > 0) {
                    passwordDialog.dismiss();
                    joinMeeting(input);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                finish();
            }
        });

        // Stored in the field because the OK listener dismisses whatever passwordDialog refers to
        // when it is tapped; each call replaces the previous reference.
        passwordDialog = new Dialog(this, R.style.SimpleDialogForActivity);
        passwordDialog.setContentView(dialogView);
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    /**
     * Keeps the password for this attempt and sends the join for the current room. During a
     * relogin no loading dialog is shown, so onDone's dismissal then has nothing to close.
     */
    void joinMeeting(String substring) {
        password = substring;
        if (!reLogin) {
            showLoadingDialog();
        }
        // A FREE-style room is refused and the screen closes; the loading dialog shown just before
        // is dismissed in onDestroy.
        if (currentRoom.style == RoomStyle.FREE) {
            Toast.makeText(this, "不支持加入自由模式的会议室", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // the answer comes to this screen: a join sent from onCreate can be answered before
            // onResume names it (the entrance that opened it would take it and open the room again)
            meetingManager.setJoinListener(this);
            meetingManager.joinMeeting(currentRoom.roomId, password);
        }
    }

    /**
     * The receiver is registered at most once per instance and removed in onDestroy under the same
     * flag.
     */
    private void registerSystemReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(systemEventReceiver, filter);
        }
    }

    //开始说话
    private void startSpeaking() {
        // The button turns on at once, before the result. A non-zero result sets mic status back
        // to 0, marks talkFailed and turns the button off.
        meetingManager.startTalk(new TalkResultListener() {
            @Override
            public void onTalkRes(int resCode) {
                if (resCode != 0) {
                    MeetingViewUtil.micStatus = 0;
                    MeetingViewUtil.talkFailed = true;
                    updateSpeakButton(false);
                }
            }
        });
        updateSpeakButton(true);
        speaking = true;
    }

    //停止说话
    final void stopSpeaking() {
        // No result callback here: the button turns off and the flag clears immediately.
        meetingManager.stopTalk();
        updateSpeakButton(false);
        speaking = false;
    }

    //初始化底部更多弹框的各个按钮
    private void bindMainControls(View view) {
        // Each new more popup gets fresh button references, so the icon updaters always act on the
        // latest popup; before the first popup, callButton and speakerButton are null and their
        // updaters skip.
        toggleButton = (TextView) view.findViewById(R.id.button_toggle_video_in_more_popup);
        speakerButton = (TextView) view.findViewById(R.id.button_speaker_in_more_popup);
        callButton = (TextView) view.findViewById(R.id.button_call_in_more_popup);
        cameraButton = (TextView) view.findViewById(R.id.button_toggle_camera_in_more_popup);

        cameraButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    /**
     * 切换电话图标
     */
    final void updateMicIcon() {
        if (callButton != null) {
            // Call states other than 0, 2 and 3 leave the icon as it was.
            switch (meetingManager.getCallState()) {
                case 0://没连接图标,点击可以拨打电话加入语音会议
                    callButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_call_idle), null, null);
                    callButton.setTextColor(getResources().getColor(R.color.ios_blue));
                    break;
                case 2:
                case 3://连接中图标，点击可以取消加入语音会议
                    callButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_call_running), null, null);
                    callButton.setTextColor(getResources().getColor(R.color.ios_gray));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换扬声器图标
     */
    final void updateSpeakerIcon() {
        // Headset callbacks can arrive before any popup exists, so a null button is skipped.
        if (speakerButton != null) {
            if (audioManager.isSpeakerphoneOn()) {
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_speaker_open), null, null);
                speakerButton.setTextColor(getResources().getColor(R.color.ios_blue));
            } else {
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_speaker_close), null, null);
                speakerButton.setTextColor(getResources().getColor(R.color.ios_gray));
            }
        }
    }

    //切换摄像头图标
    final void updateCameraIcon() {
        if (videoEnabled) {
            cameraButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_camera_off), null, null);
            cameraButton.setTextColor(getResources().getColor(R.color.ios_gray));
        } else {
            cameraButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_camera_on), null, null);
            cameraButton.setTextColor(getResources().getColor(R.color.ios_blue));
        }
    }

    //切换视频开关按钮
    private void updateVideoIcon() {
        // Reads the recording state live from the manager instead of a cached flag.
        if (meetingManager.isRecordingVideo()) {
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_video_preview_open), null, null);
            toggleButton.setTextColor(getResources().getColor(R.color.ios_blue));
        } else {
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_video_preview_close), null, null);
            toggleButton.setTextColor(getResources().getColor(R.color.ios_gray));
        }
    }

    //显示底部右下角弹框
    private void showMorePopup() {
        // A new popup is inflated on each open so its icons are read fresh from the manager and
        // the audio service.
        View morePopupMenuView = LayoutInflater.from(this).inflate(R.layout.meeting_bottom_bar_more_popup, null);
        bindMainControls(morePopupMenuView);
        updateMicIcon();
        updateSpeakerIcon();
        updateCameraIcon();
        updateVideoIcon();
        int height = (int) getResources().getDimension(R.dimen.meeting_bottom_bar_popup_height);
        morePopupWindow = new PopupWindow(morePopupMenuView, LinearLayout.LayoutParams.FILL_PARENT, height);
        // 点击外部消失
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        bottomBar.getLocationOnScreen(location);
        DxLog.logMessage(TAG, "showMorePopwindow bottom height : " + morePopupWindow.getHeight());
        // Placed so its bottom edge meets the top of the bottom bar. Example: bar top at y 1700
        // and popup height 200 give y 1500.
        morePopupWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY, location[0], location[1] - morePopupWindow.getHeight());
    }

    /**
     * Shows the message time as HH:mm and its text in the inline notification; the body is cast to
     * TextMessageBody, so every message passed here must carry that body type.
     */
    void showMessagePopup(MeetingMessage msg) {
        messagePopupLayout.setVisibility(View.VISIBLE);

        DxLog.logMessage(TAG, "========showMessagePopwindow========");
        TextView date = (TextView) findViewById(R.id.meeting_chat_date);
        TextView laytext = (TextView) findViewById(R.id.meeting_notification_text);

        date.setText(DateFormat.format("HH:mm", msg.cts));
        laytext.setText(((TextMessageBody) msg.message).text);
    }

    //绑定身份弹框上几个按钮的回调
    private void bindIdentityButtons(View view) {
        hostIdentityButton = (TextView) view.findViewById(R.id.button_guest_role_in_identity_popup);
        guestIdentityButton = (TextView) view.findViewById(R.id.button_vip_role_in_identity_popup);
        listenerIdentityButton = (TextView) view.findViewById(R.id.button_audience_role_in_identity_popup);

        hostIdentityButton.setOnClickListener(this);
        guestIdentityButton.setOnClickListener(this);
        listenerIdentityButton.setOnClickListener(this);
    }

    //点击身份按钮弹出身份的弹框
    private void showIdentityPopup() {
        // Built fresh on each open like the more popup, and its buttons are coloured from
        // currentRole before it is shown.
        View identityPopupMenuView = LayoutInflater.from(this).inflate(R.layout.meeting_bottom_bar_identity_popup, null);
        bindIdentityButtons(identityPopupMenuView);
        DxLog.logMessage(TAG, "showIdentityPopWindow mCurentRoler : " + currentRole);
        updateIdentityButtons(currentRole);

        int height = (int) getResources().getDimension(R.dimen.meeting_bottom_bar_popup_height);
        identityPopupWindow = new PopupWindow(identityPopupMenuView, LinearLayout.LayoutParams.FILL_PARENT, height);
        identityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        identityPopupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        bottomBar.getLocationOnScreen(location);
        identityPopupWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY, location[0], location[1] - identityPopupWindow.getHeight());
    }

    private void initManagers() {
        meetingManager = MeetingSdkManager.getInstance((Context) this);
        // audioManager must be set here, because onCreate's headset checks and onResume read it
        // without a null check.
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        meetingManager.addListener((MeetingConnectionListener) this);

        // 获取电源管理器以保持屏幕常亮
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
    }

    /**
     * The dialog object is reused across joins; the back key can still cancel it, since only
     * outside touches are blocked.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_anim));
        loadingDialog.setMessage(getResources().getString(R.string.meeting_joining_progress_dialog));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * The leave callback dismisses and drops this dialog, so the next exit builds a new one.
     */
    final void showLeavingDialog() {
        if (leavingDialog == null) {
            leavingDialog = new ProgressDialog(this);
        }
        leavingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_anim));
        leavingDialog.setMessage(getResources().getString(R.string.meeting_leaveing_progress_dialog));
        leavingDialog.setCanceledOnTouchOutside(false);
        leavingDialog.show();
    }

    /**
     * Sizes the video areas from the screen: the host container takes the full width and half the
     * height, and each guest tile takes half the width and a quarter of the height.
     */
    private void initViews() {
        WindowManager window = getWindowManager();
        int screenWidth = window.getDefaultDisplay().getWidth();
        int screenHeight = window.getDefaultDisplay().getHeight();
        DxLog.logMessage(TAG, "getScreenWidth wight ： " + screenWidth + ", height : " + screenHeight);

        // bottombar
        bottomBarToggleView = findViewById(R.id.meeting_bottom_bar_toggle);
        bottomBar = (LinearLayout) findViewById(R.id.meeting_bottom_bar);
        bottomPanel = (RelativeLayout) findViewById(R.id.meeting_bottom_panel);
        backButton = (ImageButton) findViewById(R.id.meeting_room_header_back);
        quitButton = (ImageButton) findViewById(R.id.meeting_room_header_quit);
        roomNameView = (TextView) findViewById(R.id.meeting_room_header_room_name);
        headerText = (TextView) findViewById(R.id.meeting_room_header_text);
        moreButton = (TextView) findViewById(R.id.meeting_bottom_button_more);
        identityButton = (TextView) findViewById(R.id.meeting_bottom_button_identity);
        memberCountView = (TextView) findViewById(R.id.meeting_room_header_member_count);
        // The title starts at 0 members until refreshMemberLayout fills in the real count.
        String format = getResources().getString(R.string.meeting_room_title_num);
        memberCountView.setText(String.format(format, 0));
        speakButton = (TextView) findViewById(R.id.meeting_bottom_button_speak);
        bottomBar = (LinearLayout) findViewById(R.id.meeting_bottom_bar);
        bottomPanel = (RelativeLayout) findViewById(R.id.meeting_bottom_panel);
        messagePopupLayout = (RelativeLayout) findViewById(R.id.meeting_popup_notification);
        chatButton = (TextView) findViewById(R.id.meeting_header_chat_in_bottom_bar);
        videoFlowLayout = (FlowLayout) findViewById(R.id.vip_video_container_list);
        indicatorView = (ImageView) findViewById(R.id.meeting_room_header_chat_indicator);

        backButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        identityButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        memberCountView.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        bottomBarToggleView.setOnClickListener(this);

        // video layout
        videoContainer = (ViewGroup) findViewById(R.id.video_continer);
        // These params are also read by startVideoPreview, so the container must be sized before
        // any preview starts.
        videoContainerLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight / 2);
        videoContainer.setLayoutParams(videoContainerLayoutParams);

        ViewGroup.LayoutParams containerParams = videoFlowLayout.getLayoutParams();
        containerParams.width = screenWidth;
        containerParams.height = screenHeight / 2;
        videoFlowLayout.setLayoutParams(containerParams);

        // 嘉宾的视频layout
        videoLayout1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.meeting_video_item_view, null);
        videoLayout2 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.meeting_video_item_view, null);
        videoLayout3 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.meeting_video_item_view, null);
        videoLayout4 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.meeting_video_item_view, null);

        // Example on a 1080x1920 screen: container 1080x960 and each guest tile 540x480, so four
        // tiles fill two rows of the flow layout.
        smallVideoLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenHeight / 4);
        videoLayout1.setLayoutParams(smallVideoLayoutParams);
        videoLayout2.setLayoutParams(smallVideoLayoutParams);
        videoLayout3.setLayoutParams(smallVideoLayoutParams);
        videoLayout4.setLayoutParams(smallVideoLayoutParams);

        saveLayout();
    }

    //保留layout节点
    private void saveLayout() {
        // Registers the host container under role 1 and the four guest tiles under role 2 after
        // clearing any views left by an earlier instance; the other methods then call getView with
        // a uid and a role to fetch a tile.
        MeetingViewUtil.clearViews();
        MeetingViewUtil.addInitView((short) 1, videoContainer);
        MeetingViewUtil.addInitView((short) 2, videoLayout1);
        MeetingViewUtil.addInitView((short) 2, videoLayout2);
        MeetingViewUtil.addInitView((short) 2, videoLayout3);
        MeetingViewUtil.addInitView((short) 2, videoLayout4);
        DxLog.logMessage("MeetingRoomActivity", "=========saveLayout==========");
    }

    /**
     * 成员在其他端登录，踢下线
     */
    @Override
    public void onKickClient(final int vlid, long uid, short device) {
        DxLog.logMessage(TAG, "onKickClient vlid : " + vlid + ", uid : " + uid + ", deviceType : " + device);
        // Set at once, before the room check, so the next leave callback clears it instead of
        // closing the screen; the kicked dialog's own button closes it.
        kickedOut = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (vlid == currentRoom.roomId) {
                    showKickedDialog();
                }
            }
        });
    }

    /**
     * Cannot be cancelled; only its button finishes the screen.
     */
    final void showKickedDialog() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("您已经被踢出，因为您刚刚在大象PC上进入了会议室.")
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Rebuilds the guest flow layout from scratch on the main looper: every tile is removed, then
     * each member whose role is 2 gets its role-2 tile back in map iteration order. Members with
     * no tile are skipped.
     */
    final void refreshVideoLayout() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 重新挂载嘉宾的视频layout
                videoFlowLayout.removeAllViews();
                for (Map.Entry<Long, Short> entry : meetingManager.getMemberRoles().entrySet()) {
                    long key = entry.getKey();
                    if (isVip(key)) {
                        ViewGroup group = MeetingViewUtil.getView(key, (short) 2);
                        if (group != null) {
                            videoFlowLayout.addView(group);
                        }
                    }
                }
            }
        });
    }

    /**
     * The title counts every member in the room, listeners included.
     */
    final void refreshMemberLayout() {
        // Posted to the main looper; the count is the size of the manager's member list, not of
        // the role map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                memberCountView.setText(String.format(getResources().getString(R.string.meeting_room_title_num), meetingManager.getMembers().size()));
            }
        });
    }

    /**
     * Counts members whose role is 1 or 2.
     */
    final int countActiveMembers() {
        Map<Long, Short> peers = meetingManager.getMemberRoles();
        List<Long> members = new ArrayList<>();
        for (Map.Entry<Long, Short> entry : peers.entrySet()) {
            long key = entry.getKey();
            short role = entry.getValue();
            if (role == 1 || role == 2) {
                members.add(key);
            }
        }
        return members.size();
    }

    /**
     * Counts members whose role is 2.
     */
    final int countVipMembers() {
        Map<Long, Short> members = meetingManager.getMemberRoles();
        List<Long> peers = new ArrayList<>();
        for (Map.Entry<Long, Short> entry : members.entrySet()) {
            long uid = entry.getKey();
            if (entry.getValue() == 2) {
                peers.add(uid);
            }
        }
        return peers.size();
    }

    /**
     * Shows the button of the current role gray with its off drawable and the other two blue with
     * their on drawables. Returns early before the identity popup is first built, and a role
     * outside 0 to 2 leaves all three as they were.
     */
    private void updateIdentityButtons(int identity) {
        if (hostIdentityButton == null || guestIdentityButton == null || listenerIdentityButton == null) {
            return;
        }
        switch (identity) {
            case 0:
                hostIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                hostIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_master_on), null, null);

                guestIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                guestIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_guest_on), null, null);

                listenerIdentityButton.setTextColor(getResources().getColor(R.color.ios_gray));
                listenerIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_listener_off), null, null);
                break;
            case 1:
                hostIdentityButton.setTextColor(getResources().getColor(R.color.ios_gray));
                hostIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_master_off), null, null);

                guestIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                guestIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_guest_on), null, null);

                listenerIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                listenerIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_listener_on), null, null);
                break;
            case 2:
                hostIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                hostIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_master_on), null, null);

                guestIdentityButton.setTextColor(getResources().getColor(R.color.ios_gray));
                guestIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_guest_off), null, null);

                listenerIdentityButton.setTextColor(getResources().getColor(R.color.ios_blue));
                listenerIdentityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.meeting_bottom_bar_identity_listener_on), null, null);
                break;
            default:
                break;
        }
    }

    /**
     * 请求角色的结果
     * resCode 0: 成功  2: 当前模式不允许切换
     */
    @Override
    public void onApplyMeetingRoler(int resCode, int musicOnhold, short role) {
        DxLog.logMessage(TAG, "onApplyMeetingRoler rolder : " + role + ", resCode : " + resCode + ", isReLogin : " + reLogin);
        // Cleared on every result, so the speak button works again even after a failed change.
        roleChangePending = false;
        if (resCode == 0) {
            Toast.makeText(this, "角色切换成功", Toast.LENGTH_LONG).show();
            // The old role is kept in a final local so the posted runnable can tell whether the
            // role really changed.
            final short previousRole = currentRole;
            currentRole = role;
            final long userId = SessionInfo.getInstance().getUserId();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (previousRole != currentRole) {
                        // A listener may not show video, so the local camera is stopped when the
                        // new role is 0.
                        if (currentRole == 0 && meetingManager.isRecordingVideo()) {
                            meetingManager.stopRecordVideo();
                        }
                        DxLog.logMessage(TAG, "role changed uid : " + userId + ", from : " + previousRole + ", to : " + currentRole);
                        // the old role's tile is let go, so the new role claims one of its own
                        MeetingViewUtil.removeView(userId);
                        refreshLayouts();
                    }
                }
            });
            // The snapshot is refreshed from the manager, as saveRoleSnapshot does, so the next
            // onMeetingRolerChange compares against the state after this change.
            if (memberRoles.size() > 0) {
                memberRoles.clear();
            }
            memberRoles.putAll(this.meetingManager.getMemberRoles());
            refreshMemberLayout();
        } else if (resCode == 2) {
            Toast.makeText(this, R.string.meeting_role_change_failed_by_mode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "角色切换失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the saved mic and speaker choices again; the value -1, which onLogoff restores,
     * counts as on. The call state is compared with TelephonyManager.CALL_STATE_OFFHOOK, which is
     * 2. Example: speaker status -1, no headset, call state 2: the speaker is turned on and then
     * off again.
     */
    final void maintainStatus() {
        DxLog.logMessage(TAG, "maintainStatus mPhoneState : " + meetingManager.getCallState() + ", mMicStatus : " + MeetingViewUtil.micStatus);
        //mic on/off
        if (MeetingViewUtil.micStatus == -1 || MeetingViewUtil.micStatus == 1) {
            // In call state 2 the mic stays off even when the user chose it on.
            if (meetingManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                stopSpeaking();
            } else {
                startSpeaking();
            }
        } else if (MeetingViewUtil.micStatus == 0) {
            stopSpeaking();
        }
        // speaker on/off
        if (MeetingViewUtil.speakerStatus == -1 || MeetingViewUtil.speakerStatus == 1) {
            // Speaker status -1 or 1 turns the speaker on unless a headset holds it off.
            if (!speakerStopped) {
                audioManager.setSpeakerphoneOn(true);
            }
            if (meetingManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                audioManager.setSpeakerphoneOn(false);
            }
        } else if (MeetingViewUtil.speakerStatus == 0) {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * 开启视频的结果
     */
    @Override
    public void onOpenVideoRes(int nPhyResCode, int sid) {
        // A failed open leaves video off, and the icon is redrawn either way.
        if (nPhyResCode == 0) {
            videoEnabled = true;
            Toast.makeText(this, R.string.meeting_toast_user_open_video, Toast.LENGTH_SHORT).show();
        } else {
            videoEnabled = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateCameraIcon();
            }
        });
    }

    /**
     * 关闭视频的结果
     */
    @Override
    public void onCloseVideoRes(int resCode, int sid) {
        // A failed close leaves video on, and the icon is redrawn either way.
        if (resCode == 0) {
            videoEnabled = false;
            Toast.makeText(this, R.string.meeting_toast_user_close_video, Toast.LENGTH_SHORT).show();
        } else {
            videoEnabled = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateCameraIcon();
            }
        });
    }

    /**
     * 进入会议回调
     * resCode  0：成功  7：密码错误
     */
    @Override
    public void onDone(int resCode, int sid) {
        DxLog.logMessage(TAG, "onJoinMeeting resCode : " + resCode + ", sid : " + sid + ", isReLogin : " + reLogin);
        // Checked once, before any posting, so every branch below and the posted runnables agree
        // on whether this screen is in front.
        final boolean isTopActivity = MiscUtils.isTopActivity("com.sankuai.xmpp.meeting.activity.MeetingRoomActivity", this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is dismissed on every result, including failures.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        if (resCode == 0) {
            // After a relogin on a network type other than 1, the data-traffic choice is asked
            // again.
            if (reLogin && isTopActivity && NetworkMonitor.getNetworkType(this) != 1) {
                showDataTrafficDialog();
            }
            DxLog.logMessage(TAG, "onJoinMeeting mCurentRoler : " + currentRole + ", Current.roler : " + Current.getInstance().getRole());

            // When the role Current holds after the join differs from the local one, the local
            // role is requested again; this does not set roleChangePending.
            if (currentRole != Current.getInstance().getRole()) {
                meetingManager.applyRole(currentRole);
            }

            // First-join branch: only when not relogging in and no connected call ended. After a
            // rejoin following a call or a relogin, the else branch runs instead.
            if (!reLogin && phoneState != TelephonyManager.CALL_STATE_OFFHOOK) {
                if (!audioManager.isSpeakerphoneOn() && MeetingViewUtil.speakerStatus == -1 && !speakerStopped) {
                    audioManager.setSpeakerphoneOn(true);
                }
                saveRoleSnapshot();

                // The listener warning shows on the very first join only; later joins get a toast,
                // and neither appears when another screen is in front.
                if (PreferenceHelper.getPreferences(this).getBoolean("first_in", true)) {
                    PreferenceHelper.save(PreferenceHelper.getPreferences(this).edit().putBoolean("first_in", false));
                    if (isTopActivity) {
                        showListenerWarning();
                    }
                } else {
                    if (isTopActivity) {
                        Toast.makeText(this, R.string.meeting_toast_join, Toast.LENGTH_LONG).show();
                    }
                }
                refreshLayouts();
                refreshVideoLayout();
                refreshMemberLayout();

                // The data-traffic dialog appears on a fresh entry, not on a return from the chat
                // or member screens.
                if (isTopActivity && !MeetingViewUtil.isBackMeetingRoom && NetworkMonitor.getNetworkType(this) != 1) {
                    showDataTrafficDialog();
                }
            } else {
                // Rejoin branch: clears the off-hook mark left by the call, refreshes tiles only
                // on Wi-Fi, and ends the relogin state.
                if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    phoneState = TelephonyManager.CALL_STATE_IDLE;
                }
                if (isTopActivity && NetworkUtils.isWifiConnected(this)) {
                    refreshLayouts();
                }
                reLogin = false;
            }
        } else if (resCode == 7) {
            // 密码错误,重新输入密码
            Toast.makeText(this, "密码错误，请重新输入.", Toast.LENGTH_LONG).show();
            // The password dialog is posted and only shown when this screen was in front when the
            // answer arrived.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isTopActivity) {
                        showPasswordDialog();
                    }
                }
            });
        } else {
            // Any other result ends the screen.
            Toast.makeText(this, "会议室进入失败.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Cannot be cancelled; only its button dismisses it.
     */
    private void showListenerWarning() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("您当前身份为旁听，请点击下方的选择身份按钮，切换至主持或者嘉宾才可以发言")
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * At most one dialog at a time: while one is showing, a second call only logs. It stops the
     * local preview first; open clears mobileDataMode and cancel sets it, and both rebuild the
     * tiles, which read that flag to choose between video and info cards.
     */
    private void showDataTrafficDialog() {
        if (mediaCloseDialog != null && mediaCloseDialog.isShowing()) {
            DxLog.logMessage(TAG, "alertCloseMedia isShowing : " + mediaCloseDialog.isShowing());
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (meetingManager.isRecordingVideo()) {
                        meetingManager.stopRecordVideo();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage("您正处在数据流量下，是否需要打开视频？")
                    .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MeetingViewUtil.mobileDataMode = false;
                            refreshLayouts();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MeetingViewUtil.mobileDataMode = true;
                            refreshLayouts();
                        }
                    });
            mediaCloseDialog = builder.create();
            mediaCloseDialog.setCancelable(false);
            mediaCloseDialog.setCanceledOnTouchOutside(false);
            mediaCloseDialog.show();
        }
    }

    /**
     * First member with role 1 in map iteration order, or 0 when there is none; resumeHostVideo
     * calls it only after hasHostMember.
     */
    final long findFirstHostUid() {
        for (Map.Entry<Long, Short> entry : meetingManager.getMemberRoles().entrySet()) {
            long uid = entry.getKey().longValue();
            if (entry.getValue().shortValue() == 1) {
                return uid;
            }
        }
        return 0L;
    }

    /**
     * refreshVideoLayout posts its rebuild first, and the main looper runs posts in order, so
     * guest tiles are back in the flow layout before the video resume runs.
     */
    final void refreshLayouts() {
        refreshVideoLayout();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resumeHostVideo();
                resumeVipVideo();
            }
        });
    }

    /**
     * For each guest tile: add it back if missing, then choose between camera preview, remote
     * playback and the info card. The local user gets the camera unless cameraClosed is set or, in
     * data mode, there is no Wi-Fi. Others play only on Wi-Fi while a call is active, and in data
     * mode only on Wi-Fi. Example: no active call, data mode on, mobile network: every guest, the
     * user included, shows the card.
     */
    final void resumeVipVideo() {
        Map<Long, Short> vipMembers = getVipMembers();
        for (Map.Entry<Long, Short> entry : vipMembers.entrySet()) {
            long key = entry.getKey();

            ViewGroup app = MeetingViewUtil.getView(key, (short) 2);
            DxLog.logMessage(TAG, "resumeVipVideo tmpLayout : " + app);
            // The tile is added only when it is not already a child of the flow layout.
            if (findGroupIndex(app) == -1 && app != null) {
                videoFlowLayout.addView(app);
            }

            // The TextureView is created before checking, so the user's tile loses its old video
            // child on every pass.
            if (isMeetingActive()) {
                if (key == SessionInfo.getInstance().getUserId()) {
                    TextureView view = createTextureView(app);
                    // A preview already running is restarted into the new view, because
                    // createTextureView just removed the old one.
                    if (meetingManager.isRecordingVideo()) {
                        meetingManager.stopRecordVideo();
                        startVideoPreview(0, view);
                    } else {
                        if (MeetingViewUtil.cameraClosed) {
                            bindVipVideo(key);
                        } else {
                            startVideoPreview(0, view);
                        }
                    }
                } else {
                    if (NetworkUtils.isWifiConnected(this)) {
                        SurfaceView view = createSurfaceView(key, app);
                        meetingManager.startPlayVideo(key, view);
                    } else {
                        bindVipVideo(key);
                    }
                }
            } else {
                // Without an active call, the local preview stops before a new one starts in the
                // fresh view.
                if (key == SessionInfo.getInstance().getUserId()) {
                    if (meetingManager.isRecordingVideo()) {
                        meetingManager.stopRecordVideo();
                    }
                    TextureView view = createTextureView(app);
                    if (MeetingViewUtil.mobileDataMode) {
                        if (NetworkUtils.isWifiConnected(this)) {
                            startVideoPreview(0, view);
                        } else {
                            bindVipVideo(key);
                        }
                    } else {
                        if (MeetingViewUtil.cameraClosed) {
                            bindVipVideo(key);
                        } else {
                            startVideoPreview(0, view);
                        }
                    }
                } else {
                    if (MeetingViewUtil.mobileDataMode) {
                        if (NetworkUtils.isWifiConnected(this)) {
                            SurfaceView view = createSurfaceView(key, app);
                            meetingManager.startPlayVideo(key, view);
                        } else {
                            bindVipVideo(key);
                        }
                    } else {
                        SurfaceView view = createSurfaceView(key, app);
                        meetingManager.startPlayVideo(key, view);
                    }
                }
            }
        }
    }

    /**
     * Runs only when someone holds role 1. If that is the local user, the camera preview starts in
     * the host container unless cameraClosed is set or, in data mode, there is no Wi-Fi. Otherwise
     * the first host's stream plays, except that an active call or data mode without Wi-Fi shows
     * the info card.
     */
    final void resumeHostVideo() {
        if (hasHostMember()) {
            if (isHost(SessionInfo.getInstance().getUserId())) {
                TextureView view = createTextureView(MeetingViewUtil.getView(SessionInfo.getInstance().getUserId(), (short) 1));
                if (MeetingViewUtil.mobileDataMode) {
                    if (NetworkUtils.isWifiConnected(this)) {
                        if (meetingManager.isRecordingVideo()) {
                            meetingManager.stopRecordVideo();
                        }
                        startVideoPreview(0, view);
                    } else {
                        updateHostLayout(SessionInfo.getInstance().getUserId(), true);
                    }
                } else {
                    if (MeetingViewUtil.cameraClosed) {
                        updateHostLayout(SessionInfo.getInstance().getUserId(), true);
                    } else {
                        if (meetingManager.isRecordingVideo()) {
                            meetingManager.stopRecordVideo();
                        }
                        startVideoPreview(0, view);
                    }
                }
            } else {
                // findFirstHostUid runs each time it is used, so every use reads the current role
                // map.
                SurfaceView view = createSurfaceView(findFirstHostUid(), MeetingViewUtil.getView(findFirstHostUid(), (short) 1));
                if (MeetingViewUtil.mobileDataMode) {
                    if (NetworkUtils.isWifiConnected(this)) {
                        meetingManager.startPlayVideo(findFirstHostUid(), view);
                    } else {
                        updateHostLayout(findFirstHostUid(), true);
                    }
                } else {
                    // Outside data mode, an active call shows the host's card instead of the
                    // stream.
                    if (isMeetingActive()) {
                        updateHostLayout(findFirstHostUid(), true);
                    } else {
                        if (view != null) {
                            meetingManager.startPlayVideo(findFirstHostUid(), view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new map holding only the role-2 entries, so callers may iterate it while the
     * manager's map changes.
     */
    private Map<Long, Short> getVipMembers() {
        Map<Long, Short> peers = new HashMap<>();
        Map<Long, Short> members = meetingManager.getMemberRoles();
        for (Map.Entry<Long, Short> entry : members.entrySet()) {
            long uid = entry.getKey();
            short role = entry.getValue();
            if (role == 2) {
                peers.put(uid, role);
            }
        }
        return peers;
    }

    /**
     * Swaps in a new, hidden SurfaceView for remote video and shows the PeerInfoLayout bound to
     * uid; a null parent gives null. This method never makes the surface visible.
     */
    private SurfaceView createSurfaceView(long uid, ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        SurfaceView surfaceView;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof SurfaceView) {
                parent.removeView(parent.getChildAt(i));
            }
        }
        surfaceView = new SurfaceView(this);
        // Added hidden; the info card stays visible alongside it.
        surfaceView.setVisibility(View.GONE);
        parent.addView(surfaceView);

        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof PeerInfoLayout) {
                parent.getChildAt(i).setVisibility(View.VISIBLE);
                ((PeerInfoLayout) parent.getChildAt(i)).setSession(uid, VcardType.UTYPE);
            }
        }
        surfaceView.setKeepScreenOn(true);
        return surfaceView;
    }

    /**
     * Replaces any SurfaceView or TextureView child with one new TextureView for the local camera
     * and shows the info card; a null parent gives null.
     */
    TextureView createTextureView(ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        TextureView view;
        // Walking from the last child keeps the indices of children not yet checked stable while
        // children are removed.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof SurfaceView || parent.getChildAt(i) instanceof TextureView) {
                parent.removeView(parent.getChildAt(i));
            }
        }
        view = new TextureView(this);
        parent.addView(view);

        // The card always shows the local user, because every caller in this class uses this view
        // for the user's own preview.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof PeerInfoLayout) {
                parent.getChildAt(i).setVisibility(View.VISIBLE);
                ((PeerInfoLayout) parent.getChildAt(i)).setSession(SessionInfo.getInstance().getUserId(), VcardType.UTYPE);
            }
        }
        view.setKeepScreenOn(true);
        return view;
    }

    /**
     * 切换收取视频方式的结果 resCode  0：成功
     */
    @Override
    public void onPVLSetRecvStreamRes(final long uid, int vlid, int resCode, final byte recv) {
        // Only successful results act: recv 1 stops all guest playback and shows their cards, 2
        // stops every host and guest except uid, and 3 restarts playback for every host and guest
        // except uid. Other recv values change nothing.
        if (resCode == 0) {
            DxLog.logMessage(TAG, "onPVLSetRecvStreamRes uid : " + uid + ", recv : " + recv);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    switch (recv) {
                        case 1:
                            stopVipVideos(uid);
                            break;
                        case 2:
                            stopOtherVideos(uid);
                            break;
                        case 3:
                            refreshVideoViews(uid);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stops playback for every guest, the local user included when a guest, and shows each one's
     * card.
     */
    void stopVipVideos(long sid) {
        Map<Long, Short> peers = getVipMembers();
        for (Map.Entry<Long, Short> entry : peers.entrySet()) {
            long key = entry.getKey();
            meetingManager.stopPlayVideo(key);
            bindVipVideo(key);
        }
    }

    /**
     * Stops playback for every host and guest except sid and shows the card in the tile of their
     * role.
     */
    private void stopOtherVideos(final long sid) {
        Map<Long, Short> peers = getActiveMembers();
        for (Map.Entry<Long, Short> entry : peers.entrySet()) {
            final long key = entry.getKey();
            if (key != sid) {
                meetingManager.stopPlayVideo(key);
                if (isHost(key)) {
                    updateHostLayout(key, true);
                } else if (isVip(key)) {
                    bindVipVideo(key);
                }
            }
        }
    }

    /**
     * Returns a new map of members whose role is 1 or 2.
     */
    private Map<Long, Short> getActiveMembers() {
        Map<Long, Short> peers = new HashMap<>();
        Map<Long, Short> members = meetingManager.getMemberRoles();
        for (Map.Entry<Long, Short> entry : members.entrySet()) {
            long uid = entry.getKey();
            short role = entry.getValue();
            if (role == 2 || role == 1) {
                peers.put(uid, role);
            }
        }
        return peers;
    }

    /**
     * Compares against a class name written as a string, as onDone and notifyNetworkChange also
     * do, so moving or renaming this class needs those strings changed too.
     */
    final boolean isTopActivity() {
        return MiscUtils.isTopActivity("com.sankuai.xmpp.meeting.activity.MeetingRoomActivity", this);
    }

    /**
     * 成员状态变化通知
     */
    @Override
    public void onBehaviorNotify(final int vlid, final long uid, byte type, final HashMap<Integer, Integer> infos) {
        // Only key 2 is acted on: value 0 and 1 set the closed or open drawable on the TextView
        // whose id equals the uid cast to int. The cast keeps the low 32 bits, so uid 4294967297
        // looks up id 1; anything that is not a TextView is skipped.
        DxLog.logMessage(TAG, "onBehaviorNotify isTopActivity : " + isTopActivity());
        if (isTopActivity()) {
            for (Map.Entry<Integer, Integer> entry : infos.entrySet()) {
                int key = entry.getKey();
                int value = entry.getValue();
                DxLog.logMessage(TAG, "onBehaviorNotify key : " + key + ", value : " + value + ", uid : " + uid + ", isTopActivity : " + isTopActivity());
                //成员语音状态变化通知
                if (key == 2) {
                    if (value == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                View view = findViewById((int) uid);
                                if (view instanceof TextView) {
                                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.master_in_video_close), null, null);
                                }
                            }
                        });
                    } else if (value == 1) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                View view = findViewById((int) uid);
                                if (view instanceof TextView) {
                                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.master_in_video_open), null, null);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * networkState 0:网络断开；1:wifi链接； 2:mobile网络连接
     */
    @Override
    public void notifyNetworkChange(int networkState) {
        // Only Wi-Fi changes state: data mode and cameraClosed are cleared so the next layout
        // refresh shows video again. No refresh runs here, and the other states only log.
        if (networkState == 0) {
            DxLog.logMessage(TAG, "notifyNetworkChange =========NET_NONE=========");
        } else if (networkState == 1) {
            DxLog.logMessage(TAG, "notifyNetworkChange =========NET_WIFI=========");
            MeetingViewUtil.mobileDataMode = false;
            MeetingViewUtil.cameraClosed = false;
        } else {
            DxLog.logMessage(TAG, "notifyNetworkChange =========NET_MOBILE=========isTopActivity : " + MiscUtils.isTopActivity("com.sankuai.xmpp.meeting.activity.MeetingRoomActivity", this) + ", networkState : " + NetworkUtils.isNetworkAvailable(this));
        }
    }

    /**
     * Shows uid's info card in its host tile: SurfaceView children are hidden, and any child that
     * is neither a SurfaceView nor a PeerInfoLayout, such as a preview TextureView, is removed.
     */
    void updateHostLayout(long uid, boolean show) {
        DxLog.logMessage(TAG, "updateHostLayout uid : " + uid + ", show  : " + show);
        ViewGroup parent = MeetingViewUtil.getView(uid, (short) 1);
        DxLog.logMessage(TAG, "updateHostLayout ChildCount : " + parent.getChildCount());
        for (int i = 0; i < parent.getChildCount(); i++) {
            DxLog.logMessage(TAG, "updateHostLayout getChildAt [" + i + "] : " + parent.getChildAt(i));
            if (parent.getChildAt(i) instanceof SurfaceView) {
                parent.getChildAt(i).setVisibility(View.GONE);
            } else if (parent.getChildAt(i) instanceof PeerInfoLayout) {
                parent.getChildAt(i).setVisibility(View.VISIBLE);
                ((PeerInfoLayout) parent.getChildAt(i)).setSession(uid, VcardType.UTYPE);
            } else if (parent.getChildAt(i) != null) {
                // Removal is what drops the local preview view when the host switches to the card.
                parent.removeView(parent.getChildAt(i));
            }
        }
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
        DxLog.logMessage(TAG, "==========onConnected============isLoginDisconnected " + loginDisconnected);
    }

    /**
     * Sets the flag that stops notifyPhoneIdle from sending its rejoin.
     */
    @Override
    public void onDisconnected() {
        DxLog.logMessage(TAG, "==========onDisconnected============");
        loginDisconnected = true;
    }

    /**
     * A successful login marks the next join answer as a rejoin.
     */
    @Override
    public void onLoginRes(int res, long uid, String cookie) {
        DxLog.logMessage(TAG, "onLoginRes res : " + res + ", uid : " + uid);
        if (res == 0) {
            reLogin = true;
        }
    }

    @Override
    public void onMemberNotify(long uid, int reason) {
    }

    /**
     * 注销会议客户端成功回调
     */
    @Override
    public void onLogoff() {
        // Puts every shared flag back to its default: mic and speaker status -1, saved role 0, and
        // the camera, data-mode, back and unread flags false.
        DxLog.logMessage(TAG, "onLogoff ============onLogoff=============== ");
        MeetingViewUtil.cameraClosed = false;
        MeetingViewUtil.mobileDataMode = false;
        MeetingViewUtil.speakerStatus = -1;
        MeetingViewUtil.talkFailed = false;
        MeetingViewUtil.micStatus = -1;
        MeetingViewUtil.savedRole = 0;
        MeetingViewUtil.isBackMeetingRoom = false;
        MeetingViewUtil.hasNewMessage = false;
    }

    /**
     * The camera preview stops on every pause, so a resume relies on refreshLayouts, which runs
     * when status is 7, to restart it. The role is saved for the next onCreate to restore.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DxLog.logMessage(TAG, "=================onPause==============isScreenOff" + screenOff);
        if (meetingManager != null) {
            // Recording is stopped here before the wake lock is released and the role saved.
            meetingManager.stopRecordVideo();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Saved on every pause, not only on the back button, so any path out of the screen keeps
        // the current role.
        MeetingViewUtil.savedRole = currentRole;
        meetingManager.setUIStatus(1);
    }

    /**
     * Unregisters the receiver, closes the loading dialog, resets shared state unless the user
     * only stepped away, and releases the manager in every case where it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DxLog.logMessage(TAG, "=================onDestroy==============" + this.hashCode());
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(systemEventReceiver);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A back, chat or member-list exit keeps the shared state for the screen that comes next.
        if (!MeetingViewUtil.isBackMeetingRoom) {
            MeetingViewUtil.resetState();
        }
        if (meetingManager != null) {
            meetingManager.release();
        }
    }

    /**
     * id 会议id
     * addMember 新增成员id列表
     * delMember 减少成员uid列表
     */
    @Override
    public void onMemberDelta(int id, final List<Long> addMember, final List<Long> delMember) {
        DxLog.logMessage(TAG, "onMemberDelta adds : " + (addMember != null ? addMember.size() : 0) + ", dels : " + (delMember != null ? delMember.size() : 0) + ", isTopActivity : " + isTopActivity());
        // Deltas are ignored during a relogin or while another screen is in front; layouts are
        // rebuilt later from the full role map instead.
        if (reLogin || !isTopActivity()) {
            return;
        }
        if (delMember != null && delMember.size() != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 移除离开的嘉宾的视频layout
                    for (Long uid : delMember) {
                        // The local user is never removed from the guest layout here.
                        if (uid == SessionInfo.getInstance().getUserId()) {
                            continue;
                        }
                        ViewGroup group = MeetingViewUtil.getView(uid, (short) 2);
                        if (group != null && findGroupIndex(group) != -1) {
                            videoFlowLayout.removeView(group);
                        }
                    }
                }
            });
        }
        if (addMember != null && addMember.size() != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each added member gets the host resume or a guest start according to the
                    // role held at the time the runnable runs.
                    for (Long uid : addMember) {
                        if (isHost(uid)) {
                            resumeHostVideo();
                        } else if (isVip(uid)) {
                            startVipVideoByUid(uid);
                        }
                    }
                }
            });
        }

        // refreshVideoLayout posts after the two runnables above, so the flow layout is rebuilt
        // last from the current role map.
        refreshVideoLayout();
        refreshMemberLayout();
    }

    /**
     * Restarts playback for every host and guest except sid, putting a guest tile back in the flow
     * layout when it is missing.
     */
    final void refreshVideoViews(final long sid) {
        Map<Long, Short> members = getActiveMembers();
        for (Map.Entry<Long, Short> entry : members.entrySet()) {
            long uid = entry.getKey();
            if (sid != uid) {
                ViewGroup tmpLayout = null;
                if (isHost(uid)) {
                    tmpLayout = MeetingViewUtil.getView(uid, (short) 1);
                } else if (isVip(uid)) {
                    tmpLayout = MeetingViewUtil.getView(uid, (short) 2);
                    if (findGroupIndex(tmpLayout) == -1) {
                        videoFlowLayout.addView(tmpLayout);
                    }
                }
                SurfaceView surfaceView = createSurfaceView(uid, tmpLayout);
                meetingManager.startPlayVideo(uid, surfaceView);
            }
        }
    }

    /**
     * Matches by identity, not equality; a null or absent group gives -1.
     */
    int findGroupIndex(ViewGroup viewGroup) {
        for (int i = 0; i < videoFlowLayout.getChildCount(); i++) {
            if (viewGroup == videoFlowLayout.getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the guest tile when missing, hides its video children and shows the card for uid,
     * without stopping any playback.
     */
    final void bindVipVideo(long uid) {
        ViewGroup app = MeetingViewUtil.getView(uid, (short) 2);
        if (findGroupIndex(app) == -1) {
            videoFlowLayout.addView(app);
        }

        for (int i = 0; i < app.getChildCount(); i++) {
            DxLog.logMessage("MeetingRoomActivity", "ChildCount : " + app.getChildCount());
            if (app.getChildAt(i) instanceof SurfaceView || app.getChildAt(i) instanceof TextureView) {
                app.getChildAt(i).setVisibility(View.GONE);
            } else if (app.getChildAt(i) instanceof PeerInfoLayout) {
                app.getChildAt(i).setVisibility(View.VISIBLE);
                ((PeerInfoLayout) app.getChildAt(i)).setSession(uid, VcardType.UTYPE);
            }
        }
    }

    /**
     * With an active call, other guests only get the card. Otherwise the tile is added if missing,
     * then the local user gets the camera preview and others get playback, except in data mode,
     * where both get the card.
     */
    final void startVipVideoByUid(long uid) {
        if (isMeetingActive() && (uid != SessionInfo.getInstance().getUserId())) {
            bindVipVideo(uid);
        } else {
            ViewGroup tmpLayout = MeetingViewUtil.getView(uid, (short) 2);
            if (findGroupIndex(tmpLayout) == -1) {
                DxLog.logMessage("MeetingRoomActivity", "startVipVideoByUid tmpLayout's parent : " + tmpLayout.getParent());
                videoFlowLayout.addView(tmpLayout);
            }

            if (uid == SessionInfo.getInstance().getUserId()) {
                if (MeetingViewUtil.mobileDataMode) {
                    bindVipVideo(uid);
                } else {
                    TextureView textureView = createTextureView(tmpLayout);
                    if (meetingManager.isRecordingVideo()) {
                        meetingManager.stopRecordVideo();
                    }
                    startVideoPreview(0, textureView);
                }
            } else {
                if (MeetingViewUtil.mobileDataMode) {
                    bindVipVideo(uid);
                } else {
                    SurfaceView surfaceView = createSurfaceView(uid, tmpLayout);
                    meetingManager.startPlayVideo(uid, surfaceView);
                }
            }
        }
    }

    /**
     * An unknown uid reads as role 0 and so is never a host.
     */
    final boolean isHost(long uid) {
        return (getRoleOfUid(uid) != 0)
                && (1 == getRoleOfUid(uid));
    }

    final boolean isVip(long uid) {
        return (getRoleOfUid(uid) != 0)
                && (2 == getRoleOfUid(uid));
    }

    /**
     * True as soon as any entry has role 1.
     */
    final boolean hasHostMember() {
        for (Map.Entry<Long, Short> entry : meetingManager.getMemberRoles().entrySet()) {
            if (entry.getValue().shortValue() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the manager's map; an absent uid gives 0, the same value as a listener.
     */
    private short getRoleOfUid(long uid) {
        Map<Long, Short> members = meetingManager.getMemberRoles();
        for (Map.Entry<Long, Short> entry : members.entrySet()) {
            long key = entry.getKey();
            short value = entry.getValue();
            if (key == uid) {
                return value;
            }
        }
        return 0;
    }

    /**
     * 离开会议回调
     */
    @Override
    public void onProgress(int resCode, int vlid, long uid) {
        // Resets all shared state on every result, whatever the result code.
        DxLog.logMessage(TAG, "onLeaveMeeting resCode : " + resCode + ", vlid : " + vlid + ", uid : " + uid);
        MeetingViewUtil.resetState();
        // After a kick the flag is cleared and the kicked dialog's button closes the screen;
        // otherwise the screen closes here.
        if (kickedOut) {
            kickedOut = false;
        } else {
            finish();
        }
        // Dismissed and dropped so the next exit builds a new leaving dialog.
        if (leavingDialog != null) {
            leavingDialog.dismiss();
            leavingDialog = null;
        }
    }

    @Override
    public void onLimitModeChange(int vlid, int limitmode, long uid) {
    }

    /**
     * 消息回调
     */
    @Override
    public void onMessageInfo(final MeetingMessage msg) {
        // Only acts when the chat screen is not in front. Example: messages arriving two seconds
        // apart hide the popup three seconds after the second one, five seconds after the first.
        boolean isTopActivity = MiscUtils.isTopActivity("com.sankuai.xmpp.meeting.activity.MeetingChatActivity", this);
        DxLog.logMessage(TAG, "=============onMessageInfo================ isTopActivity : " + isTopActivity);
        if (!isTopActivity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMessagePopup(msg);
                    indicatorView.setVisibility(View.VISIBLE);
                    MeetingViewUtil.hasNewMessage = true;
                }
            });
            // Removing a pending hide first restarts the three-second delay for the newest
            // message.
            if (messageHandler.hasMessages(4096)) {
                messageHandler.removeMessages(4096);
            }
            messageHandler.sendEmptyMessageDelayed(4096, 3000L);
        }
    }

    /**
     * Returns -1 for a uid missing from the snapshot, so a newly seen member always counts as
     * changed and has its tile dropped in onMeetingRolerChange.
     */
    final short getRoleSnapshot(long uid) {
        for (Map.Entry<Long, Short> entry : memberRoles.entrySet()) {
            long key = entry.getKey();
            short value = entry.getValue();
            if (uid == key) {
                return value;
            }
        }
        return -1;
    }

    /**
     * True when the uid is a key in the snapshot, whatever its role.
     */
    final boolean isInRoleSnapshot(long sid) {
        for (Map.Entry<Long, Short> entry : memberRoles.entrySet()) {
            if (sid == entry.getKey().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 会议角色变更
     */
    @Override
    public void onMeetingRolerChange(int vlid, final Map<Long, Short> role) {
        // Applied only while this screen is in front. Example: uid 42 moves from role 2 to 1; the
        // snapshot still holds 2, so its tile is removed and refreshLayouts gives it a host tile.
        DxLog.logMessage(TAG, "onMeetingRolerChange vlid : " + vlid + ", size : " + role.size() + ", isTopActivity : " + isTopActivity());
        if (isTopActivity()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Long, Short> entry : role.entrySet()) {
                        long userId = entry.getKey();
                        short userRole = entry.getValue();
                        // Dropping the tile lets the member be placed again in a tile for the new
                        // role.
                        if (userRole != getRoleSnapshot(userId)) {
                            MeetingViewUtil.removeView(userId);
                        }
                        // The local role follows the server; dropping to listener also stops the
                        // mic.
                        if (userId == SessionInfo.getInstance().getUserId() && userRole != currentRole) {
                            currentRole = userRole;
                            if (userRole == 0) {
                                stopSpeaking();
                            }
                        }
                    }
                    saveRoleSnapshot();
                    refreshLayouts();
                    refreshMemberLayout();
                }
            });
        }
    }

    /**
     * Replaces the snapshot with the manager's current role map.
     */
    final void saveRoleSnapshot() {
        if (memberRoles.size() > 0) {
            memberRoles.clear();
        }
        memberRoles.putAll(meetingManager.getMemberRoles());
    }

    /**
     * Volume keys step the voice-call stream by one within 0 to its maximum without showing the
     * system volume UI; the key still goes on to the superclass. Example: at maximum 7, up changes
     * nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:// 禁用home键
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentVolume < maxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume + 1, 0);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (currentVolume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume - 1, 0);
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same as the header back button, but also saves the role here before finishing.
     */
    @Override
    public void onBackPressed() {
        MeetingViewUtil.isBackMeetingRoom = true;
        MeetingViewUtil.savedRole = currentRole;
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        DxLog.logMessage(TAG, "=======onStop=======");
    }
}

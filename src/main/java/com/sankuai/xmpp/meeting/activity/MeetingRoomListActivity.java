/*
 * Shows the user's meeting rooms through a MeetingRoomAdapter and opens rooms from that list.
 * onStart asks MeetingSdkManager for fresh data and first fills the three groups from what the
 * manager already holds. The listener callbacks then replace groups, and the idsLoaded and
 * roomsLoaded flags delay the recent-rooms refresh until both results have arrived. Clicking a
 * room opens MeetingEntranceActivity. The join flow runs through onProgress, the password dialog,
 * joinMeeting and onDone, and on success opens MeetingRoomActivity for pendingRoom. Listeners
 * registered in onCreate are removed in onDestroy, while the join listener is only set between
 * onStart or onResume and onPause.
 */
package com.sankuai.xmpp.meeting.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.RoomInfoListener;
import unnamed.RoomQueryListener;
import unnamed.MeetingSdkManager;
import unnamed.MeetingViewUtil;
import unnamed.ProgressListener;
import unnamed.RoomInfo2;
import unnamed.RoomLockMode;
import unnamed.RoomStyle;
import unnamed.SessionInfo;

public class MeetingRoomListActivity extends BaseFragmentActivity implements android.widget.AdapterView.OnItemClickListener,
                                                                              ProgressListener, RoomInfoListener, RoomQueryListener {
    @InjectView(2131689623)
    private ListView roomListView;

    @InjectView(2131689743)
    private View emptyView;

    private MeetingRoomAdapter roomAdapter;

    /**
     * Set by onItemsLoaded and onIdsLoaded and reset in onStart. Whichever callback arrives second
     * sees the other flag set and calls refreshRecentRooms, so the refresh waits for both, in
     * either order.
     */
    private boolean idsLoaded = false;
    private boolean roomsLoaded = false;

    /**
     * Copy of the last non-empty id list from onIdsLoaded. It is created on first use, then
     * cleared and refilled after that.
     */
    private ArrayList<Integer> roomIds;

    Dialog passwordDialog;
    ProgressDialog progressDialog;

    private ActivityTitleBar titleBar;

    /**
     * pendingRoom is the room that onProgress, onDone and ReshowPasswordDialog act on.
     * currentRoomId is compared with the room id reported to onProgress.
     */
    private int currentRoomId;
    RoomInfo2 pendingRoom;
    MeetingSdkManager meetingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingManager = MeetingSdkManager.getInstance(this);

        // The room query listener set here is cleared in onDestroy. The join listener is handled
        // separately, in onStart, onResume and onPause.
        meetingManager.setRoomQueryListener(this);
        meetingManager.addRoomInfoListener(this);

        titleBar = new ActivityTitleBar(this);
        titleBar.init();
        setContentView(R.layout.activity_meeting_room_list);
        titleBar.setup();
        titleBar.setBackListener(new BackClick(this));
        titleBar.setTitle(R.string.meeting);
        // The title bar's right button opens the screen that names and creates a new room.
        titleBar.setRightText(R.string.title_create_meetingroom);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeetingRoomListActivity.this, CreateMeetingRoomActivity.class));
            }
        });
        roomAdapter = new MeetingRoomAdapter(this);
        // The list shows emptyView whenever the adapter count is 0, which happens when all three
        // groups are empty.
        roomListView.setEmptyView(emptyView);
        roomListView.setAdapter(roomAdapter);
        roomListView.setOnItemClickListener(this);
    }

    /**
     * Fills the groups from data the manager already holds: getMyRooms feeds the favorites group,
     * getRoomCollection the created group and getRoomHistory the recent group.
     */
    private void refreshRoomLists() {
        ArrayList<RoomInfo2> myRooms = meetingManager.getMyRooms();
        ArrayList<RoomInfo2> myCreateRooms = meetingManager.getRoomCollection();
        ArrayList<RoomInfo2> myJoinedRooms = meetingManager.getRoomHistory();

        roomAdapter.setFavoriteRooms(myRooms);
        roomAdapter.setCreatedRooms(myCreateRooms);
        roomAdapter.setRecentRooms(myJoinedRooms);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared before the new queries so that flags from an earlier visit cannot trigger
        // refreshRecentRooms early.
        roomsLoaded = false;
        idsLoaded = false;

        meetingManager.queryCollection();
        meetingManager.queryMyRoom();

        // Shows the data already held straight away. The callbacks below replace groups when their
        // results come in.
        refreshRoomLists();

        // Also set in onResume and cleared in onPause, so join callbacks reach this screen only
        // while it is in the foreground.
        meetingManager.setJoinListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        meetingManager.setJoinListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        meetingManager.clearJoinListener();
    }

    /**
     * Reuses an existing dialog. DismissProgress dismisses the dialog and sets the field to null, so the next
     * call builds a new one.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(2130837863));
        progressDialog.setMessage(getResources().getString(2131231187));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void openEntrance(int roomId) {
        Intent intent = new Intent(this, MeetingEntranceActivity.class);
        // MeetingEntranceActivity receives only the room id, under the room_id key.
        intent.putExtra("room_id", roomId);

        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getRoomAt returns null for header rows, so a click on a header does nothing.
        final RoomInfo2 inf = roomAdapter.getRoomAt(position);

        if (inf != null) {
            openEntrance(inf.roomId);
        }
    }

    /**
     * Builds a new dialog that cannot be cancelled, so only its leave or confirm button closes it.
     * It is stored in passwordDialog so that PasswordConfirmClick and PasswordLeaveClick can dismiss it.
     */
    private void showPasswordDialog(final RoomInfo2 inf) {

        // Inflated with no parent, because the Dialog supplies the window the content is placed
        // in.
        View passwordDialogContent = LayoutInflater.from(MeetingRoomListActivity.this).inflate(R.layout.dialog_meeting_create_ok, null);

        final EditText passwordView = (EditText) passwordDialogContent.findViewById(R.id.meeting_creat_ok_edtpassword);
        TextView leaveView = (TextView) passwordDialogContent.findViewById(R.id.meeting_create_ok_tvleave);
        TextView confirmView = (TextView) passwordDialogContent.findViewById(R.id.meeting_create_ok_tvconfirm);

        // Both listeners reach the dialog through the passwordDialog field, which is assigned
        // below before the dialog is shown.
        confirmView.setOnClickListener(new PasswordConfirmClick(this, passwordView, inf));
        leaveView.setOnClickListener(new PasswordLeaveClick(this));

        passwordDialog = new Dialog(this, R.style.dialog_meeting);
        passwordDialog.setContentView(passwordDialogContent);
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    @Override
    public void onProgress(int type, final int vlid, long timems) {
        DxLog.logMessage("MeetingRoomListActivity", "onLeaveMeeting vlid : " + vlid + ", mCurrentRoomId : " + currentRoomId);

        // Acts only for a nonzero room id that equals currentRoomId and differs from pendingRoom's
        // id. pendingRoom must be set before such a callback arrives, because its fields are read
        // here.
        if (vlid != 0 && currentRoomId == vlid && pendingRoom.roomId != vlid) {

            MeetingViewUtil.resetState();
            // A password-locked room asks for the password unless the current user owns it. Owners
            // and unlocked rooms go straight to enterRoom.
            if (pendingRoom.limitmode == RoomLockMode.PASSWORD && pendingRoom.owner != SessionInfo.getInstance().getUserId()) {
                showPasswordDialog(pendingRoom);
            } else {
                enterRoom(pendingRoom);
            }
        }
    }

    @Override
    public void onDone(final int resCode, int sid) {
        DxLog.logMessage("MeetingRoomListActivity", "onJoinMeeting resCode : " + resCode + ", sid : " + sid);

        // Posted to the main looper so the dismiss runs on the UI thread whichever thread delivers
        // onDone. It runs only after this method returns.
        new Handler(Looper.getMainLooper()).post(new DismissProgress(this));
        // Result code 0 means the join worked. Code 7 is treated as a wrong password: a toast asks
        // for the password again and a fresh dialog for pendingRoom is posted to the main thread.
        // Any other code shows only a failure toast.
        if (resCode == 0) {
            enterRoom(pendingRoom);
        } else if (resCode == 7) {
            Toast.makeText(this, "密码错误，请重新输入.", Toast.LENGTH_LONG).show();
            new Handler(Looper.getMainLooper()).post(new ReshowPasswordDialog(this));
        } else {
            Toast.makeText(this, "会议室进入失败.", Toast.LENGTH_LONG).show();
        }
    }

    private void enterRoom(RoomInfo2 roomInfo) {
        // A null room or a room of style FREE is refused with a toast, and MeetingRoomActivity is
        // not opened.
        if (roomInfo != null && roomInfo.style != RoomStyle.FREE) {
                openRoomWithoutPassword(roomInfo);
        } else {
            Toast.makeText(this, R.string.meeting_room_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    private void openRoomWithoutPassword(final RoomInfo2 inf) {
        openRoom(inf, null);
    }

    private void openRoom(final RoomInfo2 inf, String password) {
        Intent intent = new Intent(this, MeetingRoomActivity.class);
        // Gives the extras the RoomInfo2 class loader so that the room object can be read back
        // when MeetingRoomActivity unpacks meeting_info.
        intent.setExtrasClassLoader(inf.getClass().getClassLoader());
        intent.putExtra("meeting_info", inf);
        intent.putExtra("room_id", inf.roomId);

        // The password extra is added only when a password is given. openRoomWithoutPassword
        // passes null, so that path never adds it.
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra("password", password);
        }
        startActivity(intent);
    }

    @Override
    public void onItemsLoaded(int resCode, ArrayList<RoomInfo2> list) {
        // A null list changes nothing and leaves roomsLoaded false, and resCode is not checked. A
        // non-null list replaces the favorites group.
        if (list != null) {
            roomAdapter.setFavoriteRooms(list);
            roomsLoaded = true;

            if (idsLoaded) {
                refreshRecentRooms();
            }
        }
    }

    @Override
    public void onIdsLoaded(int resCode, List<Integer> sids) {
        // Only a successful, non-empty id list counts. Otherwise idsLoaded stays false, and
        // onItemsLoaded will not refresh recent rooms either.
        if (resCode == 0) {
            if (sids != null && sids.size() > 0) {
                if (roomIds == null) {
                    roomIds = new ArrayList<Integer>();
                } else {
                    roomIds.clear();
                }

                roomIds.addAll(sids);
                // Room details are requested for the ids as received, not for the roomIds copy.
                meetingManager.queryRoomInfo(sids);

                idsLoaded = true;
                if (roomsLoaded) {
                    // Covers the order in which the items callback arrived first.
                    refreshRecentRooms();
                }
            }
        }
    }

    private void refreshRecentRooms() {
        // Recent rooms come from the manager's history, not from data passed to either callback.
        ArrayList<RoomInfo2> rooms = meetingManager.getRoomHistory();
        roomAdapter.setRecentRooms(rooms);
    }

    @Override
    public void onBatchLoaded(int resCode, List<Integer> sids, ArrayList<RoomInfo2> list) {
        // Runs only for a successful result with a non-empty list and non-null ids. The merged
        // list ends up as the created group, which the adapter copies.
        if (resCode == 0) {
            if (list != null && list.size() > 0 && sids != null) {
                HashSet<Integer> uniqueMap = new HashSet<Integer>();
                uniqueMap.addAll(sids);

                boolean result = uniqueMap.addAll(sids);
                if (result == false) {
                    // add the saved room info as well
                    ArrayList<RoomInfo2> myRooms = meetingManager.getRoomCollection();
                    // Appends saved rooms not already in list (getRoomCollection gives null when
                    // there are none). contains relies on RoomInfo2.equals, and list is changed in
                    // place.
                    for (RoomInfo2 item : myRooms != null ? myRooms : list) {
                        if (!list.contains(item)) {
                            list.add(item);
                        }
                    }

                    roomAdapter.setCreatedRooms(list);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate before the activity is torn down.
        meetingManager.clearRoomQueryListener();
        meetingManager.removeRoomInfoListener(this);

        super.onDestroy();
    }

    /**
     * The static nested listeners and runnables below hold the activity through an explicit field
     * rather than as inner classes.
     */
    private static class BackClick implements View.OnClickListener {
        final MeetingRoomListActivity activity;

        BackClick(MeetingRoomListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.finish();
        }
    }

    private static class PasswordConfirmClick implements View.OnClickListener {
        final MeetingRoomListActivity activity;
        final EditText passwordView;
        final RoomInfo2 room;

        PasswordConfirmClick(MeetingRoomListActivity activity, EditText passwordView, RoomInfo2 room) {
            this.activity = activity;
            this.passwordView = passwordView;
            this.room = room;
        }

        @Override
        public void onClick(View v) {
            // Empty input and input shorter than 4 characters each show their own toast and leave
            // the dialog open. Only a password of 4 or more characters starts joinMeeting, shows
            // the progress dialog and closes this dialog.
            if (!TextUtils.isEmpty(this.passwordView.getText())) {
                if (this.passwordView.getText().length() < 4) {
                    Toast.makeText(this.activity, 2131230987, Toast.LENGTH_SHORT).show();
                } else {
                    // The outcome of joinMeeting comes back through onDone, which dismisses the
                    // progress dialog shown next.
                    this.activity.meetingManager.joinMeeting(this.room.roomId, this.passwordView.getText().toString());
                    this.activity.showProgressDialog();

                    this.activity.passwordDialog.dismiss();
                }
            } else Toast.makeText(this.activity, 2131230988, Toast.LENGTH_SHORT).show();
        }
    }

    private static class PasswordLeaveClick implements View.OnClickListener {
        final MeetingRoomListActivity activity;

        PasswordLeaveClick(MeetingRoomListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog without joining, so no progress dialog or onDone follows from it.
            this.activity.passwordDialog.dismiss();
        }
    }

    private static class DismissProgress implements Runnable {
        final MeetingRoomListActivity activity;

        DismissProgress(MeetingRoomListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The null check makes extra posts harmless when no progress dialog is open.
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
                this.activity.progressDialog = null;
            }
        }
    }

    private static class ReshowPasswordDialog implements Runnable {
        final MeetingRoomListActivity activity;

        ReshowPasswordDialog(MeetingRoomListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Builds a new dialog for pendingRoom rather than reshowing the dismissed one, so the
            // password field starts empty.
            this.activity.showPasswordDialog(this.activity.pendingRoom);
        }
    }
}

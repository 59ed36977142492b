package com.sankuai.xmpp.meeting.activity;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.BatchListener;
import unnamed.MeetingMessage;
import unnamed.MeetingSdkManager;
import unnamed.ResultListener;
import unnamed.RoomInfo2;
import unnamed.UrlHandler2;

/**
 * Chat screen for one meeting room, chosen by the "roomId" int extra. Messages are read from and
 * sent through the shared MeetingSdkManager.
 */
public class MeetingChatActivity extends BaseFragmentActivity implements UrlHandler2, ResultListener, BatchListener {
    @InjectView(R.id.message_list)
    ListView messageList;
    @InjectView(R.id.message_input)
    EditText inputEdit;
    ChatMessageAdapter adapter;
    private ActivityToolbarHelper chatTitleBar;
    private Handler handler = new Handler();
    MeetingSdkManager meetingManager;
    int roomId;
    private String roomName;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        chatTitleBar = new ActivityToolbarHelper(this);
        chatTitleBar.init();
        setContentView(R.layout.activity_meeting_chat);
        chatTitleBar.setupViews();
        chatTitleBar.applyDefaultStyle();
        roomId = getIntent().getIntExtra("roomId", 0);
        // A room id of 0 means the extra was absent.
        if (roomId == 0) {
            finish();
        }
        findViewById(R.id.send_message_btn).setOnClickListener(new MeetingChatActivity$1(this));
        findViewById(R.id.message_input).setOnClickListener(new MeetingChatActivity$2(this));
        meetingManager = MeetingSdkManager.getInstance(this);
        meetingManager.addRoomInfoListener(this);
        meetingManager.setMessageListener(this);
        // If the room is unknown here or has no name, the title is filled in later by
        // onBatchLoaded, after queryRoomInfo runs for this single id.
        RoomInfo2 currentRoom = meetingManager.toRoomInfo(roomId);
        if (currentRoom == null || IntentUtils.isEmpty(currentRoom.name)) {
            ArrayList<Integer> roomIds = new ArrayList<Integer>();
            roomIds.add(roomId);
            meetingManager.queryRoomInfo(roomIds);
        } else {
            roomName = currentRoom.name;
            chatTitleBar.setTitleText(currentRoom.name);
        }
        List<MeetingMessage> messages = meetingManager.getRoomMessages();
        messageList.setDivider(null);
        adapter = new ChatMessageAdapter(this, this, markupParser, this);
        messageList.setAdapter(adapter);
        // Sorting is skipped for zero or one message. The returned list is sorted in place using
        // MeetingMessage's own ordering.
        if (messages != null && messages.size() > 1) {
            Collections.sort(messages);
        }
        if (messages != null) {
            adapter.setMessages(messages);
            // The 500 ms delay gives the list time to take the new data before it jumps to the
            // end.
            handler.postDelayed(new MeetingChatActivity$3(this), 500);

        }
        messageList.setOnTouchListener(new MeetingChatActivity$4(this));
    }

    final void scrollToBottom() {
        handler.postDelayed(new MeetingChatActivity$5(this), 200);
    }

    @Override
    public void onBatchLoaded(int i, List<Integer> list, ArrayList<RoomInfo2> arraylist) {
        // Accepts only a successful (0) batch that answers exactly this room: one id requested and
        // one info returned.
        if (i == 0 && list != null && list.size() == 1 && arraylist.size() == 1 && list.contains(roomId)) {
            RoomInfo2 info = arraylist.get(0);
            if (info != null && !IntentUtils.isEmpty(info.name)) {
                roomName = info.name;
                chatTitleBar.setTitleText(info.name);
            }
        }
    }

    @Inject
    LinkTextProcessor markupParser;

    /**
     * Posts to the handler created with the activity, so the adapter is only touched on that
     * thread, whichever thread delivers the message.
     */
    @Override
    public void onResult(final MeetingMessage meetingmessage) {
        handler.post(new MeetingChatActivity$6(this, meetingmessage));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and is paired with the listener registrations made in
        // onCreate.
        meetingManager.reAddRoomInfoListener(this);
        meetingManager.clearMessageListener();
        super.onDestroy();
    }

    /**
     * A link tap offers a single "复制" item. The title falls back to empty while the room name is
     * still unknown. Empty text shows nothing.
     */
    @Override
    public void handleUrl(final String text) {
        if (!IntentUtils.isEmpty(text)) {
            String[] items = new String[]{"复制"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(roomName == null ? "" : roomName)
                    .setItems(items, new MeetingChatActivity$7(this, text)).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    @Override
    public boolean test(String s) {
        // Only "tel:" URIs are claimed here. Returning false leaves every other link to the
        // caller.
        if (s != null && s.startsWith("tel:")) {
            showPhoneDialog(s);
            return true;
        } else {
            return false;
        }
    }

    private void showPhoneDialog(final String phoneUri) {
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        // Strips the "tel:" prefix. For example, "tel:10086" gives "10086" for the title and the
        // copy action.
        final String phoneNumber = phoneUri.substring("tel:".length(), phoneUri.length());
        dialog.setTitle(phoneNumber + " 可能是一个号码，你可以");
        dialog.setItems(getResources().getStringArray(R.array.phone_dialog_array));
        dialog.setOnItemSelectListener(new MeetingChatActivity$8(this, phoneUri, phoneNumber, dialog));
        dialog.show();
    }
}

/*
 * Runs the text chat screen for one meeting room, whose id comes from the "roomId" intent extra.
 * onCreate sets the title from the room info the manager already holds, or asks the manager to
 * query it so that onBatchLoaded can fill it in later. It then loads the manager's room messages,
 * sorts them and hands them to ChatMessageAdapter. Sending builds a text MeetingMessage, calls
 * sendMessage and, on a 0 result, rebuilds the list from the manager. Incoming messages reach
 * onResult and are posted to the UI handler. Link taps on "tel:" numbers open a call, copy or
 * add-contact sheet, and other URLs offer a copy dialog. The room-info and message listeners
 * registered in onCreate are removed in onDestroy.
 */
package com.sankuai.xmpp.meeting.activity;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.ClipboardUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.RoomInfoListener;
import unnamed.MeetingMessage;
import unnamed.MeetingSdkManager;
import unnamed.ResultListener;
import unnamed.RoomInfo2;
import unnamed.TextMessageBody;
import unnamed.MeetingChatUrlHandler;

public class MeetingChatActivity extends BaseFragmentActivity implements MeetingChatUrlHandler, ResultListener, RoomInfoListener {
    @InjectView(R.id.message_list)
    ListView messageList;
    @InjectView(R.id.message_input)
    EditText inputEdit;
    ChatMessageAdapter adapter;
    private ActivityToolbarHelper chatTitleBar;
    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread.
     * This lets onResult and the scroll helpers touch the list and adapter.
     */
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
        // A missing extra yields 0, which the screen treats as "no room" and closes.
        roomId = getIntent().getIntExtra("roomId", 0);
        if (roomId == 0) {
            finish();
        }
        findViewById(R.id.send_message_btn).setOnClickListener(new SendClick(this));
        findViewById(R.id.message_input).setOnClickListener(new InputClick(this));
        meetingManager = MeetingSdkManager.getInstance(this);
        meetingManager.addRoomInfoListener(this);
        meetingManager.setMessageListener(this);
        RoomInfo2 currentRoom = meetingManager.toRoomInfo(roomId);
        // The title is set immediately only when the manager has a named room for this id;
        // otherwise a one-id query is sent and the title waits for onBatchLoaded.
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
        // Sorting uses MeetingMessage's natural ordering, and lists of one element or fewer are
        // left as they are.
        if (messages != null && messages.size() > 1) {
            Collections.sort(messages);
        }
        if (messages != null) {
            adapter.setMessages(messages);
            // The 500 ms delay gives the list time to lay out the new rows before jumping to the
            // end; sends and incoming messages use the shorter 200 ms delay of scrollToBottom.
            handler.postDelayed(new ScrollAfterLoad(this), 500);

        }
        messageList.setOnTouchListener(new HideKeyboardTouch(this));
    }

    final void scrollToBottom() {
        handler.postDelayed(new ScrollToEnd(this), 200);
    }

    /**
     * Accepts only a successful result (code 0) for exactly one requested id that equals this
     * room's id, with exactly one returned room, so answers to other queries on the shared manager
     * are ignored. An unnamed result leaves the title unchanged.
     */
    @Override
    public void onBatchLoaded(int i, List<Integer> list, ArrayList<RoomInfo2> arraylist) {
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

    @Override
    public void onResult(final MeetingMessage meetingmessage) {
        // The message is handed to the UI handler instead of being added to the adapter directly,
        // so adding it and scrolling happen on the activity's thread.
        handler.post(new AddIncomingMessage(this, meetingmessage));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreate are undone here, so the shared manager no longer calls
        // into this finished activity.
        meetingManager.removeRoomInfoListener(this);
        meetingManager.clearMessageListener();
        super.onDestroy();
    }

    @Override
    public void handleUrl(final String text) {
        // Empty text opens nothing. The dialog title is the room name, or blank if the name has
        // not arrived yet.
        if (!IntentUtils.isEmpty(text)) {
            String[] items = new String[]{"复制"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(roomName == null ? "" : roomName)
                    .setItems(items, new CopyLinkClick(this, text)).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    @Override
    public boolean handleLinkClick(String s) {
        // Returning true marks a "tel:" link as handled here, and false leaves every other link to
        // the caller.
        if (s != null && s.startsWith("tel:")) {
            showPhoneDialog(s);
            return true;
        } else {
            return false;
        }
    }

    private void showPhoneDialog(final String phoneUri) {
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        // Strips the scheme, so "tel:12345" gives the bare number "12345" for the title and copy
        // action, while the call action keeps the full URI.
        final String phoneNumber = phoneUri.substring("tel:".length(), phoneUri.length());
        dialog.setTitle(phoneNumber + " 可能是一个号码，你可以");
        dialog.setItems(getResources().getStringArray(R.array.phone_dialog_array));
        dialog.setOnItemSelectListener(new PhoneActionSelect(this, phoneUri, phoneNumber, dialog));
        dialog.show();
    }

    private static class SendClick implements View.OnClickListener {
        final MeetingChatActivity activity;

        SendClick(MeetingChatActivity meetingchatactivity) {
            activity = meetingchatactivity;
        }

        @SuppressWarnings("unchecked")
        public void onClick(View view) {
            CharSequence msg = activity.inputEdit.getText();
            // Input that is null, empty or only whitespace is rejected with a toast; otherwise the
            // untrimmed text is what gets sent.
            if (msg != null && !IntentUtils.isEmpty(msg.toString().trim())) {
                MeetingMessage message = new MeetingMessage();
                TextMessageBody body = new TextMessageBody();
                body.text = msg.toString();
                message.message = body;
                message.vlid = activity.roomId;
                message.fromUid = DxContext.getInstance().getUid();
                int i = activity.meetingManager.sendMessage(message);
                // A non-zero result from sendMessage means failure; the input is kept so the user
                // can retry. The toast differs between no network and other failures, and the
                // latter has the result code appended.
                if (i != 0) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, "\u5F53\u524D\u7F51\u7EDC\u4E0D\u597D\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(activity, (new StringBuilder()).append("\u53D1\u9001\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5__").append(i).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                activity.inputEdit.setText("");
                // After a successful send the adapter is refilled from the manager's room list and
                // re-sorted instead of having the message appended locally.
                List<MeetingMessage> list = activity.meetingManager.getRoomMessages();
                if (list != null && list.size() > 1) {
                    Collections.sort(list);
                }
                activity.adapter.setMessages(list);
                activity.adapter.notifyDataSetChanged();
                activity.scrollToBottom();
                return;
            } else {
                Toast.makeText(activity, 0x7f08027e, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private static class InputClick implements View.OnClickListener {
        final MeetingChatActivity activity;

        InputClick(MeetingChatActivity meetingchatactivity) {
            activity = meetingchatactivity;
        }

        public void onClick(View view) {
            activity.scrollToBottom();
        }
    }

    private static class ScrollAfterLoad implements Runnable {
        final MeetingChatActivity activity;

        ScrollAfterLoad(MeetingChatActivity meetingchatactivity) {
            activity = meetingchatactivity;
        }

        public void run() {
            activity.messageList.setSelection(activity.adapter.getCount());
        }
    }

    private static class HideKeyboardTouch implements android.view.View.OnTouchListener {
        final MeetingChatActivity activity;

        HideKeyboardTouch(MeetingChatActivity meetingchatactivity) {
            activity = meetingchatactivity;
        }

        /**
         * Returning false hides the keyboard without consuming the touch, so the list still
         * scrolls and handles taps.
         */
        public boolean onTouch(View view, MotionEvent motionevent) {
            KeyboardUtils.hideKeyboard(activity);
            return false;
        }
    }

    private static class ScrollToEnd implements Runnable {
        final MeetingChatActivity activity;

        ScrollToEnd(MeetingChatActivity meetingchatactivity) {
            activity = meetingchatactivity;
        }

        public void run() {
            activity.messageList.setSelection(activity.adapter.getCount());
        }
    }

    private static class AddIncomingMessage implements Runnable {
        final MeetingChatActivity activity;
        final MeetingMessage message;

        AddIncomingMessage(MeetingChatActivity meetingchatactivity, MeetingMessage meetingmessage) {
            activity = meetingchatactivity;
            message = meetingmessage;
        }

        public void run() {
            activity.adapter.addMessage(message);
            activity.scrollToBottom();
        }
    }

    private static class CopyLinkClick implements android.content.DialogInterface.OnClickListener {
        final MeetingChatActivity activity;
        final String text;

        CopyLinkClick(MeetingChatActivity meetingchatactivity, String text) {
            activity = meetingchatactivity;
            this.text = text;
        }

        public void onClick(DialogInterface dialoginterface, int i) {
            // The copy dialog has a single item, so only index 0 copies the text, and any other
            // index does nothing.
            switch (i) {
            default:
                return;

            case 0:
                ClipboardUtils.copyToClipboard(activity, text);
                Toast.makeText(activity, "\u5DF2\u590D\u5236", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    private static class PhoneActionSelect implements OnItemSelectListener {
        final MeetingChatActivity activity;
        final ActionSheetDialog dialog;
        final String phoneNumber;
        final String phoneUri;

        PhoneActionSelect(MeetingChatActivity meetingchatactivity, String phoneUri, String phoneNumber, ActionSheetDialog actionsheetdialog) {
            activity = meetingchatactivity;
            this.phoneUri = phoneUri;
            this.phoneNumber = phoneNumber;
            dialog = actionsheetdialog;
        }

        public void onItemSelected(int i) {
            // The indexes follow the order of R.array.phone_dialog_array: 0 dials the full "tel:"
            // URI with ACTION_CALL, 1 copies the bare number, and 2 opens a new-contact insert
            // with the number in the "phone" extra.
            switch (i) {
            case 0:
                Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse(phoneUri));
                activity.startActivity(callIntent);
                break;

            case 1:
                ClipboardUtils.copyToClipboard(activity, phoneNumber);
                Toast.makeText(activity, 0x7f0802d3, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                // Any exception from starting the insert screen, for example when no app handles
                // it, is caught, so the selection ends without a crash.
                try {
                    Intent addIntent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                    addIntent.putExtra("phone", phoneNumber);
                    activity.startActivity(addIntent);
                } catch (Exception exception) {
                }
                break;
            }
            // The sheet is dismissed after every selection, including indexes with no case.
            dialog.dismiss();
        }
    }
}

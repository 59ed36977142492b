/*
 * Shows a session's ChatMessage list, taking the caller's list as its own data after
 * MessageOrderUtils reorders it. View creation and binding go to the fragment's
 * aggregateMessageFragment, keyed by each message's getDirection value. This adapter itself
 * decides time-stamp visibility, multi-select check boxes and click handling. Failed-send clicks
 * arrive in onStatusClick and go to the fragment's ResendListener. Row clicks in multi-select mode
 * go to SelectClickListener, which edits fragment.selectedMessages.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgStatusClickListener;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.MessageOrderUtils;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CallDirection;
import unnamed.ChatType;
import unnamed.ChatMessage;

/**
 * Adapter for the chat messages of a session.
 */
public class MessageListAdapter extends BaseAdapter implements ChatMsgStatusClickListener {

	public MessageListAdapter(MessageListFragment messageListFragment, Context context) {
        fragment = messageListFragment;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(Integer.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are message timestamps, the same values that positionOfId and getFirstNonZeroId
        // work with.
        return messages.get(Integer.valueOf(position)).getTimestamp();
    }

    @Override
    public View getView(int position, View chatMsgView, ViewGroup parent) {
        ChatMessage message = messages.get(Integer.valueOf(position));
        // Only a null convertView gets a new view; every view, recycled or new, is rebound.
        if (chatMsgView == null) {
            chatMsgView = createView(context, message, parent);
        }
        bindView(chatMsgView, context, message, position);
        return chatMsgView;
    }

	public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

	public long getFirstMessageId () {
        // Sequence of the first or last message, or 0 for an empty list.
        return messages != null && messages.size() > 0 ? messages.get(0).getSequence() : 0L;
    }

	public long getLastMessageId () {
        return messages != null && messages.size() > 0 ? messages.get(messages.size() - 1).getSequence() : 0L;
    }

	public long getFirstNonZeroId() {
        int count = getCount();
        // Skips leading messages whose timestamp is 0 and returns the first non-zero one; an empty
        // list or all-zero timestamps give 0.
        if (count > 0) {
            Iterator iterator = messages.iterator();
            ChatMessage message;
            do {
                if (!iterator.hasNext()) {
                    return 0L;
                }
                message = (ChatMessage) iterator.next();
            }
            while (message.getTimestamp() == 0L);

            return message.getTimestamp();
        }
        return 0L;
    }

	public void setData(ArrayList<ChatMessage> newCollects) {
        DxLog.logForObject(this, "builddata======");
        // A null list is ignored and the old data stays; otherwise the passed list itself becomes
        // the data and is shared with the caller.
        if (newCollects != null) {
            messages = newCollects;
            // The flag is true only when the session's chat type is ChatType.chat.
            MessageOrderUtils.refineMessageOrder(messages, fragment.sessionId.getChatType() == ChatType.chat);
            notifyDataSetChanged();
        }
    }

	public void updateMessage(ChatMessage message) {
        if (message != null) {
            int position = positionOfUuid(message.getUuid());
            // Only state, transfer state, body and session id are copied onto the stored message,
            // which keeps its position. Nothing is redrawn here, and an unknown uuid is ignored.
            if (position != -1) {
                ChatMessage orgMsg = messages.get(Integer.valueOf(position));
                orgMsg.setState(message.getState());
                orgMsg.setTransferState(message.getTransferState());
                orgMsg.setBody(message.getBody());
                orgMsg.setSessionId(message.getSessionId());
            }
        }
    }

    /**
     * Even view types are incoming messages, odd ones outgoing.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(Integer.valueOf(position));
        CallDirection direction = MessageListFragment.getMessageDirection(message);
        int msgType = message.getDirection();
        // Each aggregate view type becomes two adapter types: with view type 3, an incoming
        // message gets 6 and an outgoing one gets 7. This stays below getViewTypeCount's doubled
        // count.
        if (direction == CallDirection.DIRECTION_IN) {
            return fragment.aggregateMessageShowing.getViewType(msgType) * 2;
        } else {
            return 1 + fragment.aggregateMessageShowing.getViewType(msgType) * 2;
        }
    }

	public int positionOfUuid(String uuid) {
        int pos = -1;
        // Scans the whole list, so the last match wins; returns -1 when there is none.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(Integer.valueOf(i)).getUuid(), uuid)) {
                pos = i;
            }
        }
        DxLog.logMessage("TAG", new StringBuilder().append("getPosByUuid pos : ").append(pos).toString());
        return pos;
    }

	public int positionOfId(long id) {
        int pos = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(Integer.valueOf(i)).getTimestamp() == id) {
                pos = i;
            }
        }
        DxLog.logMessage("TAG", new StringBuilder().append("getPosByUuid pos : ").append(pos).toString());
        // Returns the last matching index plus one: a match at index 4 gives 5, and no match gives
        // 0.
        return pos + 1;
    }

    @Override
    public int getViewTypeCount() {
        return fragment.aggregateMessageShowing.getViewTypeCount() * 2;
    }

	private View createView(Context context, ChatMessage message, ViewGroup parent) {
        int msgType = message.getDirection();
        return fragment.aggregateMessageFragment.createView(Integer.valueOf(msgType), message);
    }

	public void bindView(View view, Context context, ChatMessage message, int i) {
        int messageType = message.getDirection();
        BaseChatMsgView baseChatMsgView = (BaseChatMsgView) view;
        baseChatMsgView.setOnSendFailedBtnClickListener(this);
        fragment.aggregateMessageFragment.bindView(Integer.valueOf(messageType), baseChatMsgView, message);
        long currMsgTimestamp = message.getSequence();
        long prevMsgTimestamp;
        // The first row always shows its stamp; later rows compare sequences with the row before.
        // For example, 1,000,000 after 800,000 differs by 200,000, which is more than 180,000, so
        // the stamp shows.
        if (i == 0) {
            baseChatMsgView.setStampVisibility(View.VISIBLE);
        } else if (i >= 1 && i <= getCount()) {
            ChatMessage prevMessage = messages.get(Integer.valueOf(i - 1));
            prevMsgTimestamp = prevMessage.getSequence();
            // show the time stamp only when more than three minutes passed since the previous message
            if (currMsgTimestamp - prevMsgTimestamp > 180000L) {
                baseChatMsgView.setStampVisibility(View.VISIBLE);
            } else {
                baseChatMsgView.setStampVisibility(View.GONE);
            }
        }
        CheckBox checkBox = baseChatMsgView.forwardCheckBox;
        if (checkBox != null) {
            // In multi-select mode, fragment.targetMessage is added to the selection the first
            // time its row is bound, then cleared so it is added only once.
            if (fragment.multiSelectMode && fragment.targetMessage != null && message.getUuid().equals(fragment.targetMessage.getUuid())) {
                fragment.targetMessage = null;
                fragment.selectedMessages.add(message);
            }
            // Type 12 never shows a check box, and its intercepting flag is left unchanged.
            if (messageType == 12) {
                checkBox.setVisibility(View.GONE);
            } else {
                baseChatMsgView.intercepting = fragment.multiSelectMode;
                checkBox.setVisibility(fragment.multiSelectMode ? View.VISIBLE : View.GONE);
            }
            RelativeLayout.LayoutParams lp;
            // When both the check box and the time row are visible, the box is pushed down by half
            // the time row's measured height, e.g. 60 px gives a 30 px top margin. Otherwise the
            // margin is reset to 0 for recycled views.
            if (checkBox.getVisibility() == View.VISIBLE && baseChatMsgView.timeLayout.getVisibility() == View.VISIBLE) {
                lp = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                lp.setMargins(0, baseChatMsgView.timeLayout.getMeasuredHeight() / 2, 0, 0);
                checkBox.setLayoutParams(lp);
            } else {
                lp = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                checkBox.setLayoutParams(lp);
            }
            checkBox.setChecked(fragment.selectedMessages.contains(message));
            // A new listener is set on every bind, because a recycled row may now show a different
            // message.
            view.setOnClickListener(new SelectClickListener(this, message, checkBox));
        }
    }

    @Override
	public void onStatusClick(View view) {
        // Expects the clicked view's tag to hold its ChatMessage; without a fragment listener the
        // click does nothing.
        ChatMessage message = (ChatMessage) view.getTag();
        if (fragment.listener != null) {
            int type = message.getDirection();
            fragment.listener.onResend(message.getUuid(), type);
        }
    }

    private ArrayList<ChatMessage> messages = new ArrayList();

    private final LayoutInflater inflater;

	final MessageListFragment fragment;

    private Context context;
}

/*
 * Keeps a chat's messages in a uuid-keyed cache and shows them, sorted, in a pull-to-refresh list.
 * Local loads, pushed messages, history pages and state changes all go through messageMap; for
 * inserts and removals the map's values are then re-sorted and handed to the adapter as a whole.
 * History requests, @-me lookups and log events are posted as objects on backgroundBus. Results
 * come back through the public callbacks and @Subscribe methods. Flags such as jumpToSelection,
 * reacquireHistory and pullRefreshing are set by one call and consumed by a later one, and time
 * records from ChatTimeUtils decide when a history range must be fetched again. A multi-select
 * mode, entered from a message's more action, swaps the send panel for a forward bar and passes
 * the selection to the peer picker.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.message.MessageInteractManager;
import com.sankuai.xmpp.message.MessageItemHolder;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.utils.TimedEntry;
import com.sankuai.xmpp.utils.UnReadIndicator;
import com.sankuai.xmpp.views.pulltorefresh.OnRefreshListener;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshBase;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;
import com.sankuai.xmpp.views.pulltorefresh.RefreshMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMessageController;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.QueryMessagesRequest;
import unnamed.EntryList;
import unnamed.FileBody;
import unnamed.HistoryQuery;
import unnamed.ImageBody2;
import unnamed.AsyncLogEvent;
import unnamed.LogEventType;
import unnamed.MessageState;
import unnamed.MessageStateMapper;
import unnamed.NamedTimestamp;
import unnamed.Subscribe;
import unnamed.StatusFlags;
import unnamed.TextBody;
import unnamed.TextHolder;
import unnamed.TimestampHolder;
import unnamed.TransferState;

public class MessageListFragment extends BaseFragment {

    @Inject
    MessageInteractManager aggregateMessageFragment;
    @Inject
    MessageSummaryRegistry aggregateMessageShowing;
    /**
     * 消息列表
     */
    PullToRefreshListView listView;
    MessageListAdapter adapter;
    UnReadIndicator unReadIndicator;
    ChatSession sessionId;
    /**
     * Entries from the last non-empty EntryList received in a group chat; addHistoryMessages sorts
     * them and jumps to the first one when jumpToFirstUnread is set. Stays null until such a list
     * arrives.
     */
    private List<ChatMessage> atMeMessages;
    /** 消息人缓存 */
    private HashMap<String, ChatMessage> messageMap = new HashMap<>();

	@Inject
	ChatMessageController messageController;
    boolean scrolling = false;

    /**
     * While true, appendNewMessages drops pushed messages, and the next scrollToLast clears the
     * cache and requests the newest 30 messages instead of scrolling a second time.
     */
    private boolean reloadPending;
    /**
     * Set together by getUnreadMessage and consumed by the next addHistoryMessages call:
     * jumpToSelection asks for a jump instead of a scroll to the end, and jumpToFirstUnread picks
     * the earliest @-me message over the top row.
     */
    private boolean jumpToSelection = false;
    private boolean jumpToFirstUnread = false;
    /**
     * Mark which path posted a reacquire query, the local load or a pull gesture;
     * addHistoryMessages only clears and logs them.
     */
    private boolean firstHistoryLoad = false;
    private boolean manualHistoryLoad = false;
    /**
     * True while a HistoryQuery with reacquire set is outstanding; the next addHistoryMessages
     * call either stores the new earliest time or, on an empty result, removes pageMarker's
     * record.
     */
    private boolean reacquireHistory = false;
    /**
     * Latest stored time record for this chat; showLocalMessages keeps the earlier value when it
     * finds no records, while addHistoryMessages overwrites it, possibly with null.
     */
    private TimedEntry pageMarker;
    private List<TimedEntry> markers;

    /**
     * Set by each pull gesture's onRefresh and cleared by the next non-empty addHistoryMessages,
     * which then checks the time record for a history gap.
     */
    boolean pullRefreshing = false;

    /**
     * Bound to the main looper so the delayed re-scroll in scrollToLast touches the list on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<ChatMessage> pendingMessages;
    /**
     * Message whose more action opened multi-select mode.
     */
    ChatMessage targetMessage;
    ResendListener listener;
    boolean multiSelectMode;
    /**
     * Messages that forwardSelected sends; cancelMultiSelect empties it, while exitMultiSelectMode
     * leaves it as it is.
     */
    ArrayList<ChatMessage> selectedMessages;
    private AlertDialog confirmDialog;

    /**
     * Looked up in onActivityCreated only for AbstractChatActivity hosts, the same check that
     * guards its use in moreClick and exitMultiSelectMode.
     */
    private LinearLayout forwardBar;

    private Button forwardButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement ResendListener leave listener null.
        if (activity instanceof ResendListener) {
            listener = (ResendListener) activity;
        }
    }

    @Override
    public void onDetach() {
		// Dropped before detaching so the fragment holds no reference to the old activity.
		listener = null;
        super.onDetach();
    }

	public MessageListFragment() {
        // Lists are created in the constructor so no method finds them null, whatever lifecycle
        // step it runs in.
        selectedMessages = new ArrayList<ChatMessage>();
        markers = new ArrayList<>();
        pendingMessages = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session comes from the "dxId" argument, so arguments must be set before onCreate;
        // setSessionId writes the same key back.
        sessionId = (ChatSession) getArguments().getSerializable("dxId");
    }

    /**
     * @return PullToRefreshListView
     * @brief 获取消息ListView对象
     */
    public PullToRefreshListView getListView() {
        return listView;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    @Subscribe
    public void locateAtMePos(NamedTimestamp atMessage) {
        // Maps the timestamp to an adapter position and selects it directly on the inner ListView,
        // with no offset added.
        int pos = adapter.positionOfId(atMessage.time);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setSelection(pos);
    }

    /**
     * @brief 移动ListView到最后一行
     */
    public void scrollToLast() {
        DxLog.logForObject(this, "scrollToLast  isLastItemVisible : "
                + listView.isLastItemVisible());
        // Always-scroll transcript mode plus a selection at the adapter count moves to the end;
        // data methods switch the mode back to disabled before their next setData.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setSelection(adapter.getCount());
        // A pending reload replaces the delayed second scroll: the cache is emptied and a request
        // for the newest 30 messages, timestamp 0, is posted.
        if (reloadPending) {
            reloadPending = false;
            messageMap.clear();
            QueryMessagesRequest update = new QueryMessagesRequest();
            update.dxId = sessionId;
            update.count = 30;
            update.timestamp = 0;
            backgroundBus.post(update);
        } else {

            // Repeats the jump 100 ms later on the main thread so it also covers rows laid out
            // after this call.
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    listView.setSelection(adapter.getCount());
                }
            }, 100);
        }
    }

    /**
     * @return MessageListAdapter
     */
    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    /**
     * 更新系统消息状态
     *
     * @param groudId
     */
    public void updateSystemTips(long groudId) {
        // Only one tip message exists: the first call creates it under "systemtips", later calls
        // just move its sequence to the current time before the list is rebuilt.
        if (!messageMap.containsKey("systemtips")) {
            ChatMessage tipsMsg = createSystemTipsMessage(groudId);
            messageMap.put("systemtips", tipsMsg);
        } else {
            messageMap.get("systemtips").setSequence(System.currentTimeMillis());
        }
        ArrayList<ChatMessage> dxMessages = new ArrayList<>();
        dxMessages.addAll(messageMap.values());
        if (dxMessages.size() > 0) {
            Collections.sort(dxMessages);
        }
        adapter.setData(dxMessages);
    }

    public void refreshMessages() {
        // Redraws rows without letting transcript mode move the list.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        adapter.notifyDataSetChanged();
    }

    public void setSessionId(ChatSession sessionId) {
        this.sessionId = sessionId;
        // Keeps the argument in step so a recreated fragment's onCreate reads the new session.
        getArguments().putSerializable("dxId", sessionId);
    }

    /**
     * @param messageList
     * @param scrollToBottom
     * @brief 合并历史消息至消息缓存
     */
    public void mergeMessages(List<ChatMessage> messageList, boolean scrollToBottom) {
        // Ends any refresh indicator before the data changes; messages with a cached uuid replace
        // the old copy, and the caller decides whether to jump to the end.
        listView.onRefreshComplete();
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        for (ChatMessage message : messageList) {
            String uid = message.getUuid();
            messageMap.put(uid, message);
        }
        ArrayList<ChatMessage> dxMessages = new ArrayList<>();
        dxMessages.addAll(messageMap.values());
        if (dxMessages.size() > 0) {
            Collections.sort(dxMessages);
        }
        adapter.setData(dxMessages);

        if (scrollToBottom) {
            scrollToLast();
        }

    }

    /**
     * @param targetId
     * @brief 显示指定uid的消息至页面
     */
    public void focusMessage(String targetId) {
        // Linear scan over the adapter's list; the first uuid match is selected, and nothing
        // happens when the id is absent or the list is null.
        List<ChatMessage> messages = adapter.getMessages();
        if (messages != null) {
            for (int i = 0, n = messages.size(); i < n; i++) {
                if (TextUtils.equals(messages.get(i).getUuid(), targetId)) {
                    listView.setSelection(i);
                    DxLog.logForObject(this, "focus the msg at position:"+i);
                    break;
                }
            }
        }
    }

    /**
     * 拉取@人消息事件
     *
     * @param statusFlags
     */
    @Subscribe
    public void getUnreadMessage(StatusFlags statusFlags) {

        // Requests statusFlags.count messages in direction -1 from the first message id, the same
        // shape a pull from the top sends. The flags set below make the next addHistoryMessages
        // jump to the top or to the earliest @-me message instead of scrolling to the end.
        HistoryQuery query = new HistoryQuery();
        query.dxId = sessionId;
        query.timestamp = adapter.getFirstMessageId();
        query.limit = statusFlags.count;
        query.direction = -1;
        jumpToSelection = true;
        jumpToFirstUnread = statusFlags.enabled;
        backgroundBus.post(query);

    }

    /**
     * @param messageList
     * @brief 显示本地消息列表时的回调
     */
    public void showLocalMessages(List<ChatMessage> messageList) {
        DxLog.logMessage("MessageListFragment", "================onQueryLocalMessage===================");
        listView.onRefreshComplete();
        // A message counts as new when its sequence exceeds the adapter's last id, read before the
        // cache changes. Example: last id 500 and incoming sequences 480 and 510 give
        // newMessageComing true because of 510.
        long lastId = adapter.getLastMessageId();
        boolean newMessageComing = false;
        for (ChatMessage message : messageList) {
            if (message.getSequence() > lastId) {
                newMessageComing = true;
            }
            messageMap.put(message.getUuid(), message);
        }
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        ArrayList<ChatMessage> dxMessages = new ArrayList<>();
        dxMessages.addAll(messageMap.values());
        if (dxMessages.size() > 0) {
            Collections.sort(dxMessages);
        }

        // Read before setData, since a larger count afterwards would make the same last visible
        // position fall short of the end.
        boolean scrollToBottom = isAtBottom();

        adapter.setData(dxMessages);
        // Scrolling, the gap check and the end log event run only when a new message came in.
        if (newMessageComing) {
            DxLog.logMessage("MessageListFragment", "onQueryLocalMessage scrollToBottom : " + scrollToBottom);
            if (scrollToBottom) {
                scrollToLast();
            }
            DxLog.logMessage("MessageListFragment", "onQueryLocalMessage messages : " + messageMap.size() + ", mReacquire :  " +
                    reacquireHistory);
            if (dxMessages.size() > 0) {
                // Sequence of the first message after sorting, compared against the latest stored
                // time record.
                long mTimestamp = dxMessages.get(0).getSequence();
                markers = ChatTimeUtils.getTimeRecords(getActivity(), sessionId.getDxId());
                if (markers != null && markers.size() >= 1) {
                    pageMarker = markers.get(markers.size() - 1);
                }
                // A gap exists when that sequence is below both bounds of the record. Example:
                // 1000 against start 1500 and end 2000 posts a reacquire query for 30 messages in
                // direction -1 from 1500.
                if (pageMarker != null && mTimestamp < pageMarker.getStartTime() && mTimestamp < pageMarker.getEndTime()) {
                    DxLog.logMessage("MessageListFragment", "onQueryLocalMessage getMainId : " + sessionId.getDxId() + ", mTimestamp ： " + mTimestamp + ", getActionTime : "
                            + pageMarker.getEndTime() + ", getTimeStap : " + pageMarker.getStartTime());
                    HistoryQuery query = new HistoryQuery();
                    query.dxId = sessionId;
                    query.timestamp = pageMarker.getStartTime();
                    query.limit = 30;
                    query.direction = -1;
                    query.reacquire = true;
                    reacquireHistory = true;
                    backgroundBus.post(query);
                    firstHistoryLoad = true;
                }
            }
            // Posts the END log event tagged "ajc" with this session as label; addHistoryMessages
            // posts the same event on every call.
            AsyncLogEvent logEvent = new AsyncLogEvent();
            logEvent.type = LogEventType.END;
            logEvent.tag = "ajc";
            logEvent.label = sessionId.toString();
            backgroundBus.post(logEvent);
        }
    }

    /**
     * @brief 清空消息缓存
     */
    public void clearMessages() {
        // Empties both the cache and the adapter's own list in place; without clearing messageMap
        // the next rebuild would bring the old messages back.
        messageMap.clear();
        adapter.getMessages().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * @param groupId
     * @return ChatMessage
     * @brief 构建系统通知消息
     */
    private ChatMessage createSystemTipsMessage(long groupId) {
        // Builds the tip message: its uuid "systemtips" matches the cache key, its id is the
        // current session, and its sequence is the current time.
        ChatMessage message = new ChatMessage();
        ChatSession dxID = new ChatSession(groupId, 0, groupId, ChatType.pubchat, (short) 0);
        dxID.setFlags(1 << 1);
        TextBody textContent = new TextBody();
        textContent.setText(getString(R.string.groupchat_systemtips));
        message.setId(sessionId);
        message.setDirection(12);
        message.setUuid("systemtips");
        message.setBody(textContent);
        message.setState(MessageStateMapper.toPubMessageState(9));
        message.setSequence(System.currentTimeMillis());
        return message;
    }

    /**
     * @param messageList
     * @brief 更新当前消息列表
     */
    public void addHistoryMessages(List<ChatMessage> messageList) {
        DxLog.logForObject(this, "================addHistoryMessages===================");
        // A null or empty page skips merging and goes to the else branch, which handles only the
        // reacquire and jump flags.
        if (messageList != null && messageList.size() > 0) {

            DxLog.logForObject(this, "addHistoryMessages dxMessages.size : " + messageList.size() + ", mReacquire : " + reacquireHistory);
            // When this page answers a reacquire, the incoming messages are sorted and the first
            // one's sequence is stored as a history time record together with the current marker
            // list.
            if (reacquireHistory) {
                reacquireHistory = false;


                Collections.sort(messageList);
                long curTime = messageList.get(0).getSequence();
                ChatTimeUtils.addHistoryTimeRecords(getActivity(), sessionId.getDxId(), markers, curTime);
            }

            int i = 0;
            // Merge by uuid; messages repeated across overlapping pages replace the cached copy.
            for (ChatMessage message : messageList) {
                String uid = message.getUuid();
                if (!messageMap.containsKey(uid)) {
                    ++i;
                }
                messageMap.put(uid, message);
            }
            ArrayList<ChatMessage> dxMessages = new ArrayList<>();
            dxMessages.addAll(messageMap.values());
            if (dxMessages.size() > 0) {
                Collections.sort(dxMessages);
            }
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            adapter.setData(dxMessages);
            DxLog.logMessage("MessageListFragment", "addHistoryMessages isFirstHirtory : " + firstHistoryLoad);
            if (firstHistoryLoad) {
                firstHistoryLoad = false;
                DxLog.logMessage("MessageListFragment", "addHistoryMessages  size : " + adapter.getCount() + ", messages.size :" + messageMap.size());
            } else {
                DxLog.logMessage("MessageListFragment", "addHistoryMessages isManualHistory : " + manualHistoryLoad);
                if (manualHistoryLoad) {
                    manualHistoryLoad = false;
                }
            }

            // During a refresh at the top, setResetPosition gets the page size so the view can
            // stay near the rows that were first before; a refresh anywhere else ends at the
            // bottom.
            if (listView.isRefreshing()) {
                if (listView.isAtTop()) {
                    listView.setResetPosition(messageList.size());
                } else {
                    scrollToLast();
                }
            } else if (!listView.isLoadingMore()) {
                if (jumpToSelection) {
                    jumpToSelection = false;
                    if (jumpToFirstUnread && atMeMessages != null && atMeMessages.size() > 0) {
                        Collections.sort(atMeMessages);
                        // Selects one past the adapter position of the earliest @-me entry, then
                        // removes that entry from the indicator.
                        listView.setSelection(adapter.positionOfUuid(atMeMessages.get(0).getUuid()) + 1);
                        unReadIndicator.removeAtMeMessage(atMeMessages.get(0).getUuid(),true);
                    } else {
                        listView.setSelection(0);
                    }
                    // Turns the indicator's search back on once the jump has been applied.
                    unReadIndicator.setEnableSearch(true);
                } else
                    scrollToLast();
            }
            if (dxMessages.size() > 0) {
                long mTimestamp = dxMessages.get(0).getSequence();
                // After a pull gesture the last stored record is checked the same way
                // showLocalMessages checks it; a gap posts another reacquire query with the same
                // 30-message limit.
                if (pullRefreshing) {
                    pullRefreshing = false;
                    pageMarker = ChatTimeUtils.getLastTimeRecord(getActivity(), sessionId.getDxId());
                    if (pageMarker != null && mTimestamp < pageMarker.getStartTime() && mTimestamp < pageMarker.getEndTime()) {
                        DxLog.logMessage("MessageListFragment", "onQueryLocalMessage getMainId : " + sessionId.getDxId() + ",  mTimestamp ： " + mTimestamp + ", getActionTime : "
                                + pageMarker.getEndTime() + ", getTimeStap : " + pageMarker.getStartTime());
                        HistoryQuery query = new HistoryQuery();
                        query.dxId = sessionId;
                        query.timestamp = pageMarker.getStartTime();
                        query.limit = 30;
                        query.reacquire = true;
                        query.direction = -1;
                        reacquireHistory = true;
                        backgroundBus.post(query);
                        manualHistoryLoad = true;
                    }
                }
            }

        } else {
            // An empty answer to a reacquire means no history is left for that range, so the
            // record held in pageMarker is removed.
            if (reacquireHistory) {
                reacquireHistory = false;
                DxLog.logMessage("MessageListFragment", "addHistoryMessages no history message");
                if (pageMarker != null) {
                    ChatTimeUtils.removeTimeRecord(getActivity(), sessionId.getDxId(), pageMarker, markers);
                }
            }
            // The jump is applied even on an empty page, so a request from getUnreadMessage does
            // not stay pending.
            if (jumpToSelection) {
                jumpToSelection = false;
                if (jumpToFirstUnread && atMeMessages != null && atMeMessages.size() > 0) {
                    Collections.sort(atMeMessages);
                    listView.setSelection(adapter.positionOfUuid(atMeMessages.get(0).getUuid()) + 1);
                    unReadIndicator.removeAtMeMessage(atMeMessages.get(0).getUuid(), true);
                } else {
                    listView.setSelection(0);
                }
                unReadIndicator.setEnableSearch(true);
            }
        }

        // Ends the refresh indicator on both branches.
        listView.onRefreshComplete();

        AsyncLogEvent logEvent = new AsyncLogEvent();
        logEvent.type = LogEventType.END;
        logEvent.tag = "ajc";
        logEvent.label = sessionId.toString();
        backgroundBus.post(logEvent);
    }

    /**
     * @param uid
     * @brief 删除指定uid的消息
     */
    public void removeMessage(String uid) {

        // Unknown uids are ignored and the adapter is left untouched.
        if (messageMap.keySet().contains(uid)) {

            messageMap.remove(uid);
            ArrayList<ChatMessage> dxMessages = new ArrayList<>();
            dxMessages.addAll(messageMap.values());
            if (dxMessages.size() > 0) {
                Collections.sort(dxMessages);
            }
            adapter.setData(dxMessages);
        }
    }

    /**
     * Scans only the rows attached to the list, each tagged with its ChatMessage; returns null
     * when the message is off screen or a row has no tag. The matching row is cast to
     * BaseChatMsgView.
     */
    private Pair<BaseChatMsgView, ChatMessage> findMessageView(String uuid) {
        PullToRefreshListView view = listView;
        for (int i = 0, n = view.getListViewChildCount(); i < n; ++i) {
            View child = view.getListViewChildAt(i);
            if (child == null) {
                continue;
            }
            final ChatMessage tag = (ChatMessage) child.getTag();
            if (tag == null) {
                continue;
            }
            if (IntentUtils.isSameId(uuid, tag.getUuid())) {
                return new Pair<BaseChatMsgView, ChatMessage>((BaseChatMsgView) child, tag);
            }
        }
        return null;
    }

    /**
     * @param msgId
     * @param state
     * @brief 修改消息状态，影响显示
     */
    public void changeMessageState(String msgId, MessageState state,
                                   TransferState transferState, int errno) {
        DxLog.logMessage("MessageListFragment", "========changeMessageState==========");
        boolean updateMsg = false;
        // Disabled so the state update itself does not move the list.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        // This errno only adds a toast; the state change still goes through.
        if (errno == 994) {
            ToastUtils.showToast(getActivity(), R.string.forbidden_msg_tips);
        }
        // On ACK, file messages and messages with a non-empty session id string are reloaded from
        // messageController by id and chat type; the reloaded copy replaces the cached one so the
        // row is fully rebound below.
        if (state == MessageState.STATE_ACK && messageMap.containsKey(msgId)) {
            if (messageMap.get(msgId).getBody() instanceof FileBody ||
                    !TextUtils.isEmpty(messageMap.get(msgId).getSessionId())) {
                ChatMessage dxMessage = messageController.findMessageById(msgId, messageMap.get(msgId).getId().getChatType());
                if (dxMessage != null) {
                    messageMap.put(msgId, dxMessage);
                    updateMsg = true;
                    adapter.updateMessage(dxMessage);
                }
            }
        }
        // Every cached message, reloaded or not, then takes the new state and transfer state.
        if (messageMap.containsKey(msgId)) {
            messageMap.get(msgId).setState(state);
            messageMap.get(msgId).setTransferState(transferState);
        }
        // A visible row's tag gets the new state too; a reloaded message is rebound through
        // aggregateMessageFragment, otherwise only the send status from
        // MessageFragment.getStateCode is set.
        Pair<BaseChatMsgView, ChatMessage> view = findMessageView(msgId);
        if (view != null) {
            view.second.setState(state);
            view.second.setTransferState(transferState);
            if (updateMsg) {
                aggregateMessageFragment.bindMessageView(view.second.getDirection(), view.first, view.second);
            } else {
                view.first.setSendStatus(MessageFragment.getStateCode(state));
            }
        }
        // For cancel and forbidden states the list follows to the end, but only if it was already
        // at the bottom.
        if (isAtBottom()) {
            if (state == MessageState.STATE_CANCEL_FAILED
                    || state == MessageState.STATE_CANCELING
                    || state == MessageState.STATE_FORBIDDEN) {
                scrollToLast();
            }
        }

        // The toast is shown only for a failed cancel while no network is available.
        if (MessageState.STATE_CANCEL_FAILED == state) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                ToastUtils.showToast(getActivity(), R.string.abort_failed_toast);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is wrapped in a RelativeLayout so the UnReadIndicator can be added
        // over the list.
        RelativeLayout rlRoot = new RelativeLayout(getActivity());
        View listContent = inflater.inflate(R.layout.message_list_layout, container, false);
        rlRoot.addView(listContent);

        unReadIndicator = new UnReadIndicator(getActivity());
        rlRoot.addView(unReadIndicator);
        DxLog.logMessage("MessageListFragment", "onCreateView chatType : " + sessionId.getChatType());
        // Only group chats ask for @-me messages.
        if (sessionId != null && sessionId.getChatType() == ChatType.groupchat) {
            requestAtMeMessages();
        }

        // Back released during multi-select cancels the selection and consumes the key; other keys
        // fall through.
        rlRoot.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (multiSelectMode && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelMultiSelect();
                    return true;
                }
                return false;
            }
        });

        // Focusable in touch mode so the root can receive the key events handled above.
        rlRoot.setFocusable(true);
        rlRoot.setFocusableInTouchMode(true);
        return rlRoot;
    }

    private void requestAtMeMessages() {
        TimestampHolder timestamp = new TimestampHolder();
        // Asks for the @-me messages stored for this chat id; only group chats call this.
        timestamp.timestamp = sessionId.getDxId();
        backgroundBus.post(timestamp);
    }

    @Subscribe
    public void getAtMsg(EntryList atEntryInfo) {
        // Ignored outside group chats and for null or empty lists, so an empty answer leaves
        // earlier entries and the indicator as they were.
        if (sessionId != null && sessionId.getChatType() == ChatType.groupchat) {
            if (atEntryInfo != null && atEntryInfo.entries != null
                    && atEntryInfo.entries.size() > 0) {
                atMeMessages = atEntryInfo.entries;
                unReadIndicator.showAtMeButton(atEntryInfo.entries);
            }
        }
    }

    @Subscribe
    public void updateAtmeMessage(TextHolder text) {
        // Removes one @-me entry from the indicator by the id carried in the event.
        unReadIndicator.removeAtMeMessageById(text.text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.ft_message);

        // Pull-to-refresh is set up before the adapter exists; its refresh callback reads the
        // adapter only when a gesture fires.
        setupPullToRefresh(listView);
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up in a BaseFragmentActivity host the keyboard is hidden and the send
                // panel's extra area closed; returning false lets the list still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (getActivity() instanceof BaseFragmentActivity) {
                        KeyboardUtils.hideKeyboard(getActivity());
                        View p = getActivity().findViewById(R.id.send_panel);
                        if (p instanceof SendPanel) {
                            ((SendPanel) p).closeExtra();
                        }

                    }
                }
                return false;
            }
        });

        adapter = new MessageListAdapter(this, getActivity());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        DxLog.logMessage("MessageListFragment", "=============SCROLL_STATE_IDLE============scroll : " + scrolling);
                        // The scrolling flag makes pauseVideo and resumeVideo fire once per
                        // gesture. Going from touch scroll into fling does not pause again, and
                        // hideMorePanel runs only at the start of a gesture.
                        if (scrolling) {
                            scrolling = false;
                            aggregateMessageFragment.resumeVideo();
                        }
                    }
                    break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING: {
                        DxLog.logMessage("MessageListFragment", "=============SCROLL_STATE_TOUCH_SCROLL============scroll : " + scrolling);
                        if (!scrolling) {
                            scrolling = true;
                            aggregateMessageFragment.pauseVideo();
                            if (getActivity() instanceof MUChatActivity) {
                                ((MUChatActivity)getActivity()).hideMorePanel();
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll update passes the visible window and total count to the indicator.
                unReadIndicator.onListViewScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // The indicator gets the session and list, and starts from the "unReadItem_count"
        // argument, 0 when it is missing.
        unReadIndicator.bindListView(sessionId, listView);
        unReadIndicator.initUnreadTop(getArguments().getInt("unReadItem_count", 0));
    }

    /**
     * 显示新消息（推送消息）
     *
     * @param messages
     */
    public void appendNewMessages(List<ChatMessage> messages) {
        // Null or empty batches, and batches arriving while a reload is pending, are dropped.
        if ((messages != null) && (messages.size() > 0) && !reloadPending) {

            for (ChatMessage message : messages) {
                String uid = message.getUuid();
                DxLog.logMessage("MessageListFragment", "=========msgUid : " + message.getUuid()
                		+ ",getFromNick :  "
                        + message.getText());
                messageMap.put(uid, message);
            }

            ArrayList<ChatMessage> dxMessages = new ArrayList<>();
            dxMessages.addAll(messageMap.values());
            if (dxMessages.size() > 0) {
                Collections.sort(dxMessages);
            }
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            // Checked before setData; the list follows new messages only when the user was already
            // at the end.
            boolean scrollToBottom = isAtBottom();
            adapter.setData(dxMessages);
            if (scrollToBottom) {
                scrollToLast();
            }
        }
    }

    /**
     * True when the last visible position is at or past the adapter count, which is why callers
     * read it before setData raises the count.
     */
    private boolean isAtBottom() {
        return listView.getLastVisiblePosition() >= adapter.getCount();

    }

    private void setupPullToRefresh(final PullToRefreshListView listView) {
        // Starts in always-scroll mode and allows pulling from both ends.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setMode(RefreshMode.BOTH);
        // One loading layout has its labels and drawable cleared, the other gets the
        // loading_smile_bottom drawable.
        listView.getLoadingLayout(false, true).setPullLabel(null);
        listView.getLoadingLayout(false, true).setRefreshingLabel(null);
        listView.getLoadingLayout(false, true).setReleaseLabel(null);
        listView.getLoadingLayout(false, true).setLoadingDrawable(null);
        listView.getLoadingLayout(true, false).setLoadingDrawable(
                getResources().getDrawable(R.drawable.loading_smile_bottom));
        // Same keyboard and send panel handling as in onViewCreated, applied when the host is a
        // ChatActivity.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (getActivity() instanceof ChatActivity) {
                        KeyboardUtils.hideKeyboard(getActivity());
                        View p = getActivity().findViewById(R.id.send_panel);
                        if (p instanceof SendPanel) {
                            ((SendPanel) p).closeExtra();
                        }
                    }
                }
                return false;
            }
        });
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                DxLog.logMessage("MessageListFragment", "=========get normal message=============");
                // Pulling from the end asks in direction 1 from the last message id, any other
                // mode in direction -1 from the first, 30 at a time; msgId is the first non-zero
                // id either way. pullRefreshing makes the next addHistoryMessages check for a
                // history gap.
                RefreshMode curMode = refreshView.getCurrentMode();
                HistoryQuery query = new HistoryQuery();
                query.dxId = sessionId;
                query.msgId = adapter.getFirstNonZeroId();
                query.limit = 30;
                query.direction = curMode == RefreshMode.PULL_FROM_END ? 1 : -1;
                query.timestamp = curMode == RefreshMode.PULL_FROM_END ? adapter.getLastMessageId() : adapter.getFirstMessageId();
                pullRefreshing = true;
                backgroundBus.post(query);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forward bar and button are looked up only in AbstractChatActivity hosts; a missing
        // button simply gets no listener.
        if (getActivity() instanceof AbstractChatActivity) {
            forwardBar = (LinearLayout) getActivity().findViewById(R.id.title_forward_bar);
            forwardButton = (Button)getActivity().findViewById(R.id.title_forward_bar_right_action);
            DxLog.logForObject(this,"逐条抓发的按钮状态:"+forwardButton);
            if (forwardButton!=null){
                forwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardSelected();
                    }
                });
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isTrackingEnabled() {
        return false;
    }

    public static CallDirection getMessageDirection(ChatMessage message) {
        // In public chats the sender side is read from the pub uid, as MessageFragment.getDirection
        // does, elsewhere from fromUid. The message counts as outgoing when that uid equals the
        // current user's uid. Example: a non-public message with fromUid equal to the own uid gives
        // DIRECTION_OUT.
        long target = (message.getId().getChatType() != ChatType.pubchat) ?
                message.getId().getFromUid() :
                message.getId().getPubUid();
        return target == DxContext.getInstance().getUid() ?
                CallDirection.DIRECTION_OUT : CallDirection.DIRECTION_IN;
    }

    @Subscribe
    public void inValidateList(com.sankuai.xmpp.message.TextHolder event) {
        // Null ids are ignored. Only visible rows are searched, matching on the message_id tag of
        // each row's message_base view, and the first match is rebound with the cached message.
        String messageId = event.text;
        if (messageId == null) {
            return;
        }
        for (int i = 0, n = listView.getRefreshableView().getChildCount(); i < n; ++i) {
            View child = listView.getRefreshableView().getChildAt(i);
            if (child == null) {
                continue;
            }
            View temp = child.findViewById(R.id.message_base);
            if (temp == null) {
                continue;
            }
            String tag = (String) temp.getTag(R.id.message_id);
            if (messageId.equals(tag)) {
                ChatMessage message = messageMap.get(messageId);
                aggregateMessageFragment.bindMessageView(message.getDirection(), child, message);
                break;
            }
        }
    }

    @Subscribe
    public void moreClick(MessageItemHolder event) {
        // The tapped item is kept, and multi-select starts only in AbstractChatActivity hosts, the
        // same hosts where onActivityCreated found forwardBar.
        targetMessage = event.item;
        if (getActivity() instanceof AbstractChatActivity){
            forwardBar.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.send_panel).setVisibility(View.GONE);
            // Set before refreshMessages so the redraw sees the new mode.
            multiSelectMode=true;
            // After the redraw, the title's right action exits the mode, the cancel view cancels
            // it, the helper switches to select mode and the soft keyboard is hidden.
            refreshMessages();

            ((AbstractChatActivity)getActivity()).chatHelper.setRightAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitMultiSelectMode();
                }
            });
            ((AbstractChatActivity)getActivity()).chatHelper.findViewById(R.id.right_title).setVisibility(View.GONE);
            ((AbstractChatActivity)getActivity()).chatHelper.findViewById(R.id.title_cancel_forward).setVisibility(View.VISIBLE);
            ((AbstractChatActivity)getActivity()).chatHelper.findViewById(R.id.title_cancel_forward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelMultiSelect();
                }
            });
            ((AbstractChatActivity)getActivity()).chatHelper.switchToSelectMode();
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    final void cancelMultiSelect() {
        // Clears the selection and broadcasts "com.sankuai.xmpp.cancelcheckbox" before leaving the
        // mode; exitMultiSelectMode alone keeps the selection.
        selectedMessages.clear();
        getActivity().sendBroadcast(new Intent("com.sankuai.xmpp.cancelcheckbox"));
        exitMultiSelectMode();
    }

    final void exitMultiSelectMode(){
        
        // Reverses moreClick: hides the forward bar, shows the send panel, restores the title and
        // redraws rows with the flag off. In other hosts nothing changes, the flag included.
        if (getActivity() instanceof AbstractChatActivity) {
            forwardBar.setVisibility(View.GONE);
            getActivity().findViewById(R.id.send_panel).setVisibility(View.VISIBLE);
            ((AbstractChatActivity)getActivity()).chatHelper.switchToNormalMode();
            ((AbstractChatActivity)getActivity()).chatHelper.setRightAction(null);
            ((AbstractChatActivity)getActivity()).chatHelper.findViewById(R.id.title_cancel_forward).setVisibility(View.GONE);
            ((AbstractChatActivity)getActivity()).chatHelper.findViewById(R.id.right_title).setVisibility(View.VISIBLE);
            multiSelectMode = false;
            adapter.notifyDataSetChanged();
        }
    }
    final void forwardSelected() {
        if (selectedMessages.size() == 0) {
            Toast.makeText(getActivity(), "请选择转发内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // A separate copy lets text messages with a url be swapped out without modifying
        // selectedMessages while it is being iterated.
        final ArrayList<ChatMessage> forwardList = new ArrayList<>();
        forwardList.addAll(selectedMessages);

        int i = 0;
        boolean existUnknwon = false;
        for (ChatMessage ch: selectedMessages) {
            int direction = ch.getDirection();
            boolean gif = false;
            // Direction 4 bodies are read as ImageBody2 to detect a gif type, compared in lower
            // case.
            if (direction == 4) {
                ImageBody2 g = (ImageBody2)ch.getBody();
                if (!TextUtils.isEmpty(g.type) && TextUtils.equals(g.type.toLowerCase(), "gif")) {
                    gif = true;
                }
            }
            // only text (1), link (11) and non-gif pictures (4) can be forwarded
            if (direction != 1 &&
                    direction != 11) {
                if (direction != 4 || gif) {
                    ++i;
                    existUnknwon = true;
                }
            }

            // Text messages carrying a url are replaced by the copy messageController.findMessage
            // returns, when it finds one.
            if (isTextWithUrl(ch)) {
                ChatMessage message = messageController.findMessage(ch.getUuid(), ch.getId().getChatType());
                if (message != null) {
                    forwardList.remove(ch);
                    forwardList.add(message);
                }
            }
        }

        // i counts unforwardable messages; when it equals the list size nothing can be sent.
        // Example: a text, a gif and a file selected give i = 2 of 3, so the dialog asks before
        // sending.
        if (i == forwardList.size()) {
            Toast.makeText(getActivity(), getString(R.string.condensed_no_forward_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // With no unforwardable message the picker opens at once; otherwise the dialog's positive
        // button sends the same list.
        if (!existUnknwon) {
            startForwardActivity(forwardList);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage(getString(R.string.condensed_exist_unforward_alert));
            builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startForwardActivity(forwardList);
                }
            });

            confirmDialog = builder.create();
            confirmDialog.show();
        }
    }

    private boolean isTextWithUrl(ChatMessage ch) {
        // The session id string is parsed as JSON; only style "text" with a non-empty url counts.
        // A missing key or unparsable string throws JSONException, which yields false.
        if (!TextUtils.isEmpty(ch.getSessionId())) {
            try {
                JSONObject ds = new JSONObject(ch.getSessionId());
                String style = ds.getString("style");
                if ("text".equals(style)){
                    String url = extractUrl(ch);
                    if (!TextUtils.isEmpty(url)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    private String extractUrl(ChatMessage ch) {
        try {
            // Returns null when parsing fails or the url key is missing.
            JSONObject ds = new JSONObject(ch.getSessionId());
            return ds.getString("url");
        } catch (JSONException e) {
        }
        return null;
    }

    private void startForwardActivity(ArrayList<ChatMessage> forwardList) {
        // Opens SelectPeersActivity with the FORWARD action and a shallow clone of the list under
        // "contentlist".
        Intent end = new Intent(getActivity(), SelectPeersActivity.class);
        end.setAction("com.sankuai.xmpp.FORWARD");
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("contentlist", (ArrayList<ChatMessage>)forwardList.clone());
        end.putExtras(bundle1);
        startActivity(end);
        getActivity().overridePendingTransition(R.anim.act_forward_in, android.R.anim.fade_out);

    }
}

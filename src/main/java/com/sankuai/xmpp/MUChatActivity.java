/*
 * Runs a group chat screen. onCreate builds the toolbar, the message list fragment and the send
 * panel, and posts member requests. onStart requests the group vcards, then either jumps to a
 * searched timestamp or loads the latest 30 messages. Nearly all data then arrives through
 * @Subscribe handlers, which check the chat id before feeding messageFragment, renaming the title
 * or refreshing the unread badge. The title combines the group name with hiddenCount and is
 * redrawn when either changes. A "more" panel on the right toolbar button leads to group files and
 * group details, and details returning RESULT_OK close the chat.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsafen.MboxLauncher;
import com.sankuai.xm.chatkit.panel.PanelBuilder;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AtMentionWatcher;
import unnamed.CalendarBody;
import unnamed.ChatMessage;
import unnamed.ChatMessageController;
import unnamed.ChatType;
import unnamed.CountHolder;
import unnamed.CustomPanelPlugin;
import unnamed.QuerySearchedMessagesRequest;
import unnamed.QueryMessagesRequest;
import unnamed.CancelResult;
import unnamed.FetchParticipantListRequest;
import unnamed.GetParticipantListRequest;
import unnamed.SearchedMessagesResult;
import unnamed.GroupVcard;
import unnamed.InputPanelPlugin;
import unnamed.ItemHolder;
import unnamed.ListResult;
import unnamed.NewMessagesEvent;
import unnamed.QueryMessagesResult;
import unnamed.MessageStateChangedEvent;
import unnamed.MessageState;
import unnamed.MucController;
import unnamed.MucMemberQueryResult;
import unnamed.MucMemberQueryStatus;
import unnamed.Subscribe;
import unnamed.StatisticsTrackerProvider;
import unnamed.RecentChangeEvent;
import unnamed.RecentChatController;
import unnamed.ChatResultStatus;
import unnamed.ScheduleRecord;
import unnamed.TextResult;
import unnamed.TimeMillisHolder;
import unnamed.UnreadCountProxy;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.VoicePanelPlugin;

public class MUChatActivity extends AbstractChatActivity implements ResendListener {

    /**
     * Selects which unread counter the badge reads: TYPE_ONLINE when true, TYPE_DEFAULT otherwise.
     */
    private boolean useOnlineProxy;

    @InjectView(R.id.send_panel)
    private SendPanel sendPanel;
    private CustomPanelPlugin faceController;
    private InputPanelPlugin panelController;
    private AtMentionWatcher extensionController;

    private MessageListFragment messageFragment;

    /**
     * Set from member query results and passed to the detail screen as the "query" extra.
     */
    private boolean isMember;

    /**
     * Unread count from the launching intent, handed to a newly created message fragment.
     */
    private int unreadCount;

    @Inject
    private ChatMessageController messageController;

    @Inject
    private RecentChatController recentController;

    @Inject
    private UnreadCountProxy proxy;

    @Inject
    private MucController mucController;

    private String groupName;
    /**
     * Member count from mucController; when nonzero, setTitleText appends it in parentheses.
     */
    private int hiddenCount;

    @Override
    protected ChatType getChatType() {
        return ChatType.groupchat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatHelper = new ActivityToolbarHelper(this);
        chatHelper.setupWindow();
        setContentView(R.layout.ui_muc_chat);
        chatHelper.setupTitleBar();
        chatHelper.setLeftButtonListener(new BackClick(this));
        chatHelper.setRightButtonIcon(R.drawable.ya_more_personal_icon_selector);
        chatHelper.setRightButtonListener(new MorePanelToggleClick(this));

        // The message list, the send panel and the member requests are set up only when
        // chatSession is already set at this point.
        if (chatSession != null) {
            initMessageList(savedInstanceState);
            requestMemberInfo(chatSession.getChatId());
            // The full participant fetch runs only on Wi-Fi, while GetParticipantListRequest is
            // always posted.
            if (NetworkUtils.isWifiConnected(this)) {
                requestParticipants();
            }
        }

        View view = findViewById(R.id.panel3Big);
        view.findViewById(R.id.btn_vacation).setOnClickListener(new GroupFilesClick(this));

        // The details button is hidden; the dismiss button is wired to open group details instead.
        view.findViewById(R.id.btn_details).setVisibility(View.GONE);

        view.findViewById(R.id.btn_dismiss).setOnClickListener(new GroupDetailClick(this));
    }

    public void hideMorePanel() {
        View v2Big = findViewById(R.id.panel3Big);
        if (v2Big.getVisibility() == View.VISIBLE) {
            // Closes the panel by simulating a toggle click, so the button's activated state and
            // the panel's visibility stay in step.
            chatHelper.getRightButton().performClick();
        }
    }

    final void openGroupFiles() {
        // The file-space intent is built from the chat id plus the current user's uid and token.
        Intent intent = MboxLauncher.buildIntent(chatSession.getChatId(), DxContext.getInstance().getUid(),
                DxContext.getInstance().getToken());
        startActivity(intent);
    }

    private void requestMemberInfo(long groupId) {
        // 请求群成员
        GetParticipantListRequest request = new GetParticipantListRequest();
        request.groupId = groupId;
        backgroundBus.post(request);
    }

    @Subscribe
    public void onFetchParticipantResult(MucMemberQueryResult result) {
        // Any non-success or null result marks the user as a non-member; success also refreshes
        // the title's member count.
        if (result != null && MucMemberQueryStatus.SUCESS == result.status) {
            isMember = true;
            setHiddenCount(mucController.getMemberCount(chatSession.getChatId()));
        } else {
            isMember = false;
        }

        if (chatHelper.getTitleView() != null) {
            // A view holds one OnTouchListener, so each result replaces the earlier double-tap
            // listener rather than adding another.
            chatHelper.getTitleView().setOnTouchListener(new TitleDoubleTapListener(this));
        }

    }

    void openGroupDetail() {
        Intent intent = new Intent(this, MUCDetailActivity.class);
        intent.putExtra("gid", chatSession.getChatId());
        intent.putExtra("query", isMember);
        // Request code 1 is matched in onActivityResult, where RESULT_OK closes the chat.
        startActivityForResult(intent, 1);
    }

    private void requestParticipants() {
        FetchParticipantListRequest request = new FetchParticipantListRequest();
        request.groupId = chatSession.getChatId();
        backgroundBus.post(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so processIntent and the "stamp" check read the new intent, not the
        // one that first launched the activity.
        setIntent(intent);
        processIntent(getIntent());
        if (getIntent().hasExtra("stamp")) {
            jumpToStamp();
        }
    }

    private void jumpToStamp() {
        // A missing "stamp" extra gives timestamp 0.
        QuerySearchedMessagesRequest dxTimestamp = new QuerySearchedMessagesRequest();
        dxTimestamp.dxId = chatSession;
        dxTimestamp.timestamp = getIntent().getLongExtra("stamp", 0L);
        backgroundBus.post(dxTimestamp);
    }

    @Subscribe
    public void onQuerySearchedMessages(SearchedMessagesResult result) {
        // Search results for other chats are ignored.
        if (result.dxId.getChatId() == chatSession.getChatId()) {
            messageFragment.setReloadPending(result.archived);
            if (result.messages != null && result.messages.size() > 0) {
                // The list is replaced only when the search returned messages; the message named
                // by result.name is then focused.
                messageFragment.clearMessages();
                messageFragment.mergeMessages(result.messages, false);
                messageFragment.focusMessage(result.name);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The voice handler sees touches first; only events it does not consume reach the default
        // handling.
        if (gestureHandler != null && gestureHandler.dispatchTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private VoicePanelPlugin gestureHandler;

    @Override
    public void onResend(final String text, final int whichItem) {
        // OK hands the item index and text to ResendConfirm; cancel just dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.dx_resend_message)
                .setPositiveButton(R.string.ok, new ResendConfirm(this, whichItem, text))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Subscribe
    public void onQueryHistoryMessages(ListResult event) {
        messageFragment.setReloadPending(event.hasMore);
        // When loadingMore is set, this reply is the first stage of a double-tap reload, so the
        // loading dialog stays up.
        if (!loadingMore) {
            removeDialog(loadingDialogId);
        }
        // On error, a null list is passed so the fragment finishes its history load with nothing
        // added.
        if (event.status == ChatResultStatus.ERROR) {// 历史消息没有获取到
            messageFragment.addHistoryMessages((List<ChatMessage>) null);
        } else {
            if (loadingMore) {
                loadingMore = false;
                // Two-stage reload: loadHistory(true) clears the list and posts a query with
                // enabled true. Its reply lands here, resets the flag and posts a normal query for
                // 30, whose reply then takes the branch below.
                loadHistory(false);
            } else if (event.messages != null) {
                List<ChatMessage> list = new ArrayList<ChatMessage>();
                for (ChatMessage item : event.messages) {
                    // Keeps only group messages of this chat, because history replies may hold
                    // messages of other sessions.
                    if (item.getId().getChatType() == ChatType.groupchat && item.getId().getChatId() == chatSession.getChatId()) {
                        list.add(item);
                    }
                }
                messageFragment.addHistoryMessages(list);
            } else {
                messageFragment.addHistoryMessages((List<ChatMessage>) null);
            }
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved vCard) {
        VcardBase vcardBase = vCard.info;
        // A vcard is used only when a session exists; chat id 0 never matches.
        if (vcardBase != null && chatSession != null && chatSession.getChatId() != 0) {
            if (vcardBase.getVcardId().getId() == chatSession.getChatId() && vcardBase.getVcardId().getVcardType() == VcardType.GTYPE) {
                GroupVcard userVCard = (GroupVcard) vcardBase;
                // An empty name keeps the current title and plugin info.
                if (!TextUtils.isEmpty(userVCard.getName())) {
                    groupName = userVCard.getName();
                    setTitleText(groupName);

                    if (faceController != null) {
                        // Each input plugin is given the new group name so it matches the title.
                        faceController.setExtraInfo(getGroupName());
                    }
                    if (panelController != null) {
                        panelController.setExtraInfo(getGroupName());
                    }
                    if (gestureHandler != null) {
                        gestureHandler.setExtraInfo(getGroupName());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onDeleteMessage(TextResult event) {
        if (event.status == ChatResultStatus.SUCESS) {
            // On success the message identified by event.text is removed from the list; any other
            // status shows a failure toast.
            messageFragment.removeMessage(event.text);
        } else {
            Toast.makeText(MUChatActivity.this, R.string.dx_delete_message_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onQueryMessages(QueryMessagesResult event) {
        // The dialog is dismissed before the chat id check, so a result for another chat also ends
        // the loading dialog.
        removeDialog(loadingDialogId);
        if (event.dxId.getChatId() == chatSession.getChatId()) {
            if (event.messages != null && event.messages.size() > 0) {
                messageFragment.appendNewMessages(event.messages);
            }
        }
    }

    @Subscribe
    public void onReciveMessage(NewMessagesEvent event) {
        if (event.messages != null && event.messages.size() > 0) {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            for (ChatMessage item : event.messages) {
                // Filters by chat id alone; unlike the history handler, it does not check the chat
                // type.
                if (item.getId().getChatId() == chatSession.getChatId()) {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                messageFragment.appendNewMessages(list);
            }
            // The badge is refreshed on every non-empty event, including events whose messages all
            // belong to other chats.
            int count = useOnlineProxy ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE)
                    : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT);
            updateUnreadBadge(count);
        }
    }

    @Subscribe
    public void onChatListChange(final RecentChangeEvent event) {
        int count = useOnlineProxy ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE)
                : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT);
        updateUnreadBadge(count);
    }

    @Subscribe
    public void onSendMessage(ItemHolder holder) {
        // type 5 messages carry a calendar body
        if (holder.entry.getDirection() == 5 && holder.entry.getState() == MessageState.STATE_ACK) {
            ScheduleRecord record = new ScheduleRecord();
            CalendarBody body = (CalendarBody) holder.entry.getBody();
            record.name = body.location;
            record.calendarId = body.summary;
            record.startDate = body.dtstart;
            record.endDate = body.dtend;
            record.attendees = holder.entry.getUuid();
        }
        // Appended whatever its type; appendMessage drops messages of other chats.
        appendMessage(holder.entry);
    }

    @Subscribe
    public void onQueryUnreadMessageCount(CountHolder holder) {
        updateUnreadBadge(holder.count);
    }

    @Subscribe
    public void onChangeMessageState(MessageStateChangedEvent event) {
        messageFragment.changeMessageState(event.msgUuid, event.state, event.transferState, event.code);
    }

    /**
     * Shared with TitleDoubleTapListener: firstTouch says whether the next ACTION_UP starts a new
     * pair, and lastTouchTime holds the time of that first ACTION_UP.
     */
    boolean firstTouch = true;
    long lastTouchTime = 0;

    private void initMessageList(Bundle savedInstanceState) {
        unreadCount = getIntent().getIntExtra("unReadItem_count", 0);
        messageFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list);
        // After recreation the fragment manager already holds the fragment, so only its session is
        // updated instead of adding a second one.
        if (messageFragment == null) {
            messageFragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("dxId", chatSession);
            bundle.putInt("unReadItem_count", unreadCount);
            messageFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.message_list, messageFragment).commit();
        } else {
            messageFragment.setSessionId(chatSession);
        }

        // The title starts from the cached display name; vCardUpdated replaces it when a named
        // group vcard arrives.
        groupName = vCardController.getDisplayName(new VcardId(chatSession.getChatId(), VcardType.GTYPE));
        setTitleText(groupName);

        initSendPanel(savedInstanceState);
    }

    final private int loadingDialogId = 1;
    final private int defaultMode = 0;

    private void initSendPanel(final Bundle savedInstanceState) {
        PanelBuilder builder = new PanelBuilder(this);
        // The assignments inside the chained calls keep each plugin in a field, so vCardUpdated,
        // onActivityResult and onPause can reach them later.
        builder.setTextPanel(extensionController = createPresenterFactory().enableAt(true))
                .setVoicePanel(gestureHandler = createRecordHelper().setExtraInfo(getGroupName()))
                .setSmileyPanel(faceController = createShareHelper().setExtraInfo(getGroupName()))
                .setSendPanel(panelController = createSendPanelHelper().setExtraInfo(getGroupName()))
                .setPluginPanel(createChatInputHelper());
        sendPanel.setControllers(builder.build());
    }

    public String getGroupName() {
        return groupName;
    }


    private void loadHistory(boolean more) {
        // loadingMore decides whether the ListResult handler dismisses this dialog or keeps it up
        // for the second stage.
        showDialog(loadingDialogId);
        loadingMore = more;
        QueryMessagesRequest dxUpdate = new QueryMessagesRequest();
        if (unreadCount < 30) {
        }

        dxUpdate.dxId = chatSession;
        if (more) {
            // For a reload, count equals the messages currently shown (10 if none), then the list
            // is cleared; for example, 25 shown gives count 25.
            if (messageFragment != null && messageFragment.getMessageAdapter() != null && messageFragment.getMessageAdapter().getCount() > 0) {
                dxUpdate.count = messageFragment.getMessageAdapter().getCount();
            } else {
                dxUpdate.count = 10;
            }
            messageFragment.clearMessages();
        } else {
            // A normal load asks for the latest 30 messages.
            dxUpdate.count = 30;
        }
        dxUpdate.enabled = more;
        dxUpdate.timestamp = 0;
        backgroundBus.post(dxUpdate);

    }


    private boolean loadingMore = false;

    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The at-mention watcher sees every result first; only when it does not consume it does
        // request 1 with RESULT_OK finish the chat.
        if (!extensionController.handleAtResult(requestCode, resultCode, data)) {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (chatSession != null) {
            // Two vcard requests for the same group, the second built with the extra true
            // argument.
            vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.GTYPE));
            vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.GTYPE, true));
        }
        if (getIntent().hasExtra("stamp")) {
            jumpToStamp();
            // Removing the extra makes the next onStart load normal history instead of jumping
            // again.
            getIntent().removeExtra("stamp");
        } else {
            loadHistory(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int unReadCount = useOnlineProxy ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE)
                : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT);
        updateUnreadBadge(unReadCount);
        setHiddenCount(mucController.getMemberCount(chatSession.getChatId()));
    }

    @Override
    protected void onPause() {
        // The draft is saved before super.onPause runs.
        extensionController.saveDraft();
        super.onPause();
        TimeMillisHolder holder = new TimeMillisHolder();
        // The chat id is posted in the holder's timeMillis field.
        holder.timeMillis = chatSession.getChatId();
        backgroundBus.post(holder);
    }

    /**
     * Example with hiddenCount 8: countString is "...(8)". The width left for the name is screen
     * width minus the title margins minus the measured width of countString. breakText returns how
     * many characters fit in that width. If that is fewer than the title's code points, the name
     * is cut there and "...(8)" appended, e.g. "Design ...(8)"; otherwise the result is "Design
     * Team(8)". With hiddenCount 0, the title is set unchanged.
     */
    public void setTitleText(String title) {
        if (chatHelper == null) return;
        if (hiddenCount != 0) {
            int titleLength = title.codePointCount(0, title.length());

            Paint paint = chatHelper.getTitleView().getPaint();
            int width = getResources().getDisplayMetrics().widthPixels;
            String countString = String.format("...(%1$s)", hiddenCount);
            int countLen = (int) paint.measureText(countString);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatHelper.getTitleView().getLayoutParams();
            int decoratedWidth = width - params.leftMargin - params.rightMargin - countLen;

            int nameLength = paint.breakText(title, true, decoratedWidth, null);
            if (nameLength < titleLength) {
                chatHelper.setTitle(String.format("%1$s%2$s", title.substring(0, title.offsetByCodePoints(0, nameLength)), countString));
            } else {
                chatHelper.setTitle(String.format("%1$s(%2$s)", title, hiddenCount));
            }
        } else {
            chatHelper.setTitle(title);
        }
    }


    /**
     * The count is stored even before the toolbar exists; the title is redrawn here only for a
     * nonzero count with a known group name.
     */
    public void setHiddenCount(int hiddenCount) {
        this.hiddenCount = hiddenCount;
        if (chatHelper == null) return;
        if (hiddenCount != 0) {
            if (groupName != null) {
                setTitleText(groupName);
            }
        }
    }


    /**
     * Wraps the single message in a list only if it belongs to this chat; merging passes true,
     * unlike the search path.
     */
    private void appendMessage(ChatMessage item) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        if (item.getId().getChatId() == chatSession.getChatId()) {
            list.add(item);
        }
        if (list.size() > 0) {
            messageFragment.mergeMessages(list, true);
        }
    }

    /**
     * Example: 0 hides the badge, 42 shows "42", 150 shows "99+".
     */
    private void updateUnreadBadge(int unreadCount) {
        if (unreadCount > 0) {
            chatHelper.showBadge();
            if (unreadCount > 99) {
                chatHelper.setBadgeText("99+");
            } else {
                chatHelper.setBadgeText(String.valueOf(unreadCount));
            }
        } else {
            chatHelper.hideBadge();
        }
    }

    @Subscribe
    public void onCancelMessageRes(CancelResult event) {
        // Code 1000 shows a message-not-found toast; other codes are ignored.
        if (event.code == 1000) {
            Toast.makeText(this, R.string.no_find_message, Toast.LENGTH_SHORT).show();
        }
    }

    private static class BackClick implements View.OnClickListener {
        final MUChatActivity activity;

        BackClick(MUChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.goBack();
        }
    }

    private static class MorePanelToggleClick implements View.OnClickListener {
        final MUChatActivity activity;

        MorePanelToggleClick(MUChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The button's activated state doubles as the panel's open flag: it is flipped, then
            // the panel is hidden or slid in over 300 ms.
            boolean isActivate = activity.chatHelper.getRightButton().isActivated();
            activity.chatHelper.getRightButton().setActivated(!isActivate);
            View v2Big = activity.findViewById(R.id.panel3Big);
            if (isActivate) {
                v2Big.setVisibility(View.GONE);
            } else {
                Animation in = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in3);
                in.setDuration(300);
                v2Big.setVisibility(View.VISIBLE);
                v2Big.startAnimation(in);
            }
        }
    }

    private static class GroupFilesClick implements View.OnClickListener {
        final MUChatActivity activity;

        GroupFilesClick(MUChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            StatisticsTrackerProvider.getInstance().trackClick(activity, "chatinfo_space");
            // Closes the more panel before leaving for group files.
            activity.chatHelper.getRightButton().performClick();
            activity.openGroupFiles();
        }
    }

    private static class GroupDetailClick implements View.OnClickListener {
        final MUChatActivity activity;

        GroupDetailClick(MUChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes the more panel before opening the detail screen.
            activity.chatHelper.getRightButton().performClick();
            activity.openGroupDetail();
        }
    }

    private static class TitleDoubleTapListener implements View.OnTouchListener {
        final MUChatActivity activity;

        TitleDoubleTapListener(MUChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            com.sankuai.xmpp.utils.DxLog.logForObject(this,
                    "==========onTouch==========mFirst \uff1a" + activity.firstTouch + ",getAction : "
                            + event.getAction());

            // Only ACTION_UP counts. Example: an up at time t records t, and a second up at t+1200
            // ms reloads history. A second up at t+4000 only resets firstTouch, so the next up
            // starts a new pair. Returning false leaves the touch unconsumed.
            if (activity.firstTouch && event.getAction() == MotionEvent.ACTION_UP) {
                // 第一次touch
                activity.lastTouchTime = System.currentTimeMillis();
                activity.firstTouch = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - activity.lastTouchTime < 3000) {
                    com.sankuai.xmpp.utils.DxLog.logForObject(this,
                            "========doubleEvent============");
                    // double击
                    activity.lastTouchTime = 0;
                    activity.loadHistory(true);
                }
                activity.firstTouch = true;
            }
            return false;
        }
    }

    private static class ResendConfirm implements DialogInterface.OnClickListener {
        final MUChatActivity activity;
        final int whichItem;
        final String text;

        ResendConfirm(MUChatActivity activity, int whichItem, String text) {
            this.activity = activity;
            this.whichItem = whichItem;
            this.text = text;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The item index selects a fragment; only a MessageFragment reposts the text as a
            // group chat event, and any other result does nothing.
            Fragment muFrag = activity.aggregateMessageInteract.findFragment(Integer.valueOf(whichItem));
            if (muFrag instanceof MessageFragment) {
                MessageFragment messageFragment = (MessageFragment) muFrag;
                messageFragment.postSessionEvent(text, ChatType.groupchat);
            }
        }
    }
}

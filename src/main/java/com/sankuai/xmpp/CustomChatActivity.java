package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.panel.PanelBuilder;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AtMentionWatcher;
import unnamed.CalendarBody;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CountHolder;
import unnamed.QuerySearchedMessagesRequest;
import unnamed.QueryMessagesRequest;
import unnamed.SearchedMessagesResult;
import unnamed.ItemHolder;
import unnamed.ListResult;
import unnamed.NewMessagesEvent;
import unnamed.QueryMessagesResult;
import unnamed.MessageStateChangedEvent;
import unnamed.MessageState;
import unnamed.Subscribe;
import unnamed.PuVcard;
import unnamed.RecentChangeEvent;
import unnamed.ChatResultStatus;
import unnamed.ScheduleRecord;
import unnamed.TextResult;
import unnamed.UnreadCountProxy;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.VoicePanelPlugin;

/**
 * Chat screen for public-account sessions (ChatType.pubchat, subtype 1). Messages are requested
 * and received through events on the background bus.
 */
public class CustomChatActivity extends AbstractChatActivity implements ResendListener {

    private MessageListFragment messageListFragment;

    private int unreadCount;

    @InjectView(value = R.id.send_panel)
    private SendPanel sendPanel;

    private VoicePanelPlugin touchHandler;

    private AtMentionWatcher chatPanelController;

    @Inject
    private UnreadCountProxy proxy;

    long lastBackTime = 0;
    boolean firstTouch = true;
    private boolean reacquire = false;

    private Handler handler = new Handler();

    @Override
    protected ChatType getChatType() {
        return ChatType.pubchat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatHelper = new ActivityToolbarHelper(this);
        chatHelper.initWindow();
        setContentView(R.layout.chat_layout);
        chatHelper.initTitleBar();
        chatHelper.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The message list, send panel and title are set up only when a session was parsed.
        if (chatSession != null) {
            initMessageList(savedInstanceState);
            // The service's profile, as a public account's chat opens PubProfileActivity.
            chatHelper.setRightIcon(R.drawable.ic_chatthistitle_pubprofile);
            chatHelper.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CustomChatActivity.this, CustomProfileActivity.class)
                            .putExtra("pid", chatSession.getChatId()));
                }
            });
            VcardBase dxvCard = vCardController.getContact(new VcardId(chatSession.getUid(), chatSession.getPeerUid(), VcardType.PUTYPE));
            // No cached card yet: request it, and vCardUpdated sets the title when it arrives.
            if (dxvCard == null) {
                VcardId vcardId = new VcardId(chatSession.getUid(), chatSession.getPeerUid(), VcardType.PUTYPE, true);
                vCardController.requestVcard(vcardId);
            } else {
                setTitleText(((PuVcard) dxvCard).getName());
            }
        }
        if(chatHelper.getTitleView() != null){
            // A second tap on the title within three seconds reloads the messages
            chatHelper.getTitleView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DxLog.logForObject(this, "==========onTouch==========mFirst ：" + firstTouch + ",getAction : " + event.getAction());
                    // The first ACTION_UP starts a 3000 ms window. The next ACTION_UP reloads if
                    // it falls inside the window, and either way resets, so a late tap starts a
                    // new window. Returning false leaves the touch to the title's own handling.
                    if (firstTouch && event.getAction() == MotionEvent.ACTION_UP) {
                        lastBackTime = System.currentTimeMillis();
                        firstTouch = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (System.currentTimeMillis() - lastBackTime < 3000) {
                            DxLog.logForObject(this, "========doubleEvent============");
                            lastBackTime = 0;
                            loadMessages(true);
                        }
                        firstTouch = true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected ChatSession parseChatSession() {
        ChatSession chatSession = super.parseChatSession();
        if (chatSession != null) {
            // Subtype 1 matches the history filter in onQueryHistoryMessages.
            chatSession.setSubType(1);
        }
        return chatSession;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A "stamp" extra asks to open at that timestamp instead of loading the latest messages.
        // It is removed so a later onStart loads normally.
        if (getIntent().hasExtra("stamp")) {
            jumpToStamp();
            getIntent().removeExtra("stamp");
        } else {
            loadMessages(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next onStart see a new "stamp" extra.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        chatPanelController.saveDraft();
        super.onPause();
    }

    private void jumpToStamp() {
        QuerySearchedMessagesRequest request = new QuerySearchedMessagesRequest();
        request.dxId = chatSession;
        request.timestamp = getIntent().getLongExtra("stamp", 0);
        backgroundBus.post(request);
    }

    @Subscribe
    public void onQuerySearchedMessages(SearchedMessagesResult results) {
        // Results for other accounts are ignored.
        if (results.dxId.getUid() == chatSession.getUid()) {
            messageListFragment.setReloadPending(results.archived);
            if (results.messages != null && results.messages.size() > 0) {
                messageListFragment.clearMessages();
                messageListFragment.mergeMessages(results.messages, false);
                messageListFragment.focusMessage(results.name);
            }
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved save) {
        if (save.info.getVcardId().getOwnerId() == chatSession.getUid() && save.info.getVcardId().getId() == chatSession.getPeerUid()) {
            if (save.info.getVcardId().getVcardType() == VcardType.PUTYPE) {
                PuVcard vcard = (PuVcard) save.info;
                if (vcard != null && vcard.getName() != null) {
                    setTitleText(vcard.getName());
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the voice recorder only while it records and if it consumes them.
        if (touchHandler == null || !touchHandler.dispatchTouch(event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onResend(final String uuid, final int index) {
        new AlertDialog.Builder(CustomChatActivity.this).setMessage(R.string.message_resend_warning).setPositiveButton(R.string.resend_message_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        Fragment msgFragment = aggregateMessageInteract.getFragment(index);
                        if (msgFragment instanceof MessageFragment) {
                            ((MessageFragment) msgFragment).postSessionEvent(uuid, ChatType.pubchat);
                        }
                    }
                }
        ).setNegativeButton(R.string.cancel, null).show();
    }

    private void initMessageList(Bundle savedInstanceState) {
        unreadCount = getIntent().getIntExtra("unReadItem_count", 0);
        // Reuses an attached list fragment and points it at the current session. Otherwise a new
        // one gets the session and unread count as arguments.
        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list);
        if (messageListFragment == null) {
            messageListFragment = new MessageListFragment();
            Bundle data = new Bundle();
            data.putSerializable("dxId", chatSession);
            data.putInt("unReadItem_count", unreadCount);
            messageListFragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().add(R.id.message_list, messageListFragment).commit();
        } else {
            messageListFragment.setSessionId(chatSession);
        }
        initSendPanel(savedInstanceState);
    }

    private void initSendPanel(Bundle savedInstanceState) {
        PanelBuilder panelBuilder = new PanelBuilder(this);
        panelBuilder.setSmileyPanel(createShareHelper());
        // The assignments keep the voice and text controllers for onTouchEvent and onPause.
        panelBuilder.setVoicePanel(touchHandler = createRecordHelper());
        panelBuilder.setPluginPanel(createChatInputHelper());
        panelBuilder.setSendPanel(createSendPanelHelper());
        panelBuilder.setTextPanel(chatPanelController = createPresenterFactory());
        sendPanel.setControllers(panelBuilder.build());
    }

    private void loadMessages(boolean enabled) {
        // Dialog 1 stays up until onQueryMessages, or a non-reload history reply, removes it.
        showDialog(1);
        reacquire = enabled;
        QueryMessagesRequest update = new QueryMessagesRequest();
        if (unreadCount < 30) {
        }
        update.dxId = chatSession;
        // A reload asks for as many messages as are shown (e.g. 42 shown asks for 42), or 10 if
        // none, then clears the list. A normal load asks for 30.
        if (enabled) {
           if (messageListFragment != null && messageListFragment.getMessageAdapter() != null && messageListFragment.getMessageAdapter().getCount() > 0) {
               update.count = messageListFragment.getMessageAdapter().getCount();
           } else {
               update.count = 10;
           }
           messageListFragment.clearMessages();
        } else {
            update.count = 30;
        }
        // With reacquire set, the history reply starts a normal load instead of adding messages.
        update.enabled = enabled;
        update.timestamp = 0;
        backgroundBus.post(update);
    }

    @Subscribe
    public void onQueryMessages(QueryMessagesResult result) {
        removeDialog(1);
        if (result.dxId.getUid() == chatSession.getUid()) {
            if (result.messages != null && result.messages.size() > 0) {
                messageListFragment.appendNewMessages(result.messages);
            }
        }
    }

    @Subscribe
    public void onQueryHistoryMessages(final ListResult result) {
        messageListFragment.setReloadPending(result.hasMore);
        // During a reload the dialog stays up because a second load follows.
        if (!reacquire) {
            removeDialog(1);
        }
        if (result.status == ChatResultStatus.ERROR) {
            // An error and a reply without members both pass null to the list.
            messageListFragment.addHistoryMessages((List<ChatMessage>) null);
        } else {
            DxLog.logForObject(this, "========onQueryHistoryMessages======mReacquire : " + reacquire);
            if (reacquire) {
                reacquire = false;
                loadMessages(false);
            } else if (result.messages != null) {
                // Keeps only pubchat messages from this peer with subtype 1.
                List<ChatMessage> historyList = new ArrayList<ChatMessage>();
                for (ChatMessage message : result.messages) {
                    if (message.getId().getChatType() == ChatType.pubchat) {
                        if (message.getId().getPeerUid() == chatSession.getPeerUid() && message.getId().getSubType() == 1) {
                            historyList.add(message);
                        }
                    }
                }
                messageListFragment.addHistoryMessages(historyList);
            } else {
                messageListFragment.addHistoryMessages((List<ChatMessage>) null);
            }
        }
    }

    @Subscribe
    public void onReciveMessage(NewMessagesEvent results) {
        if (results.messages != null && results.messages.size() > 0) {
            List<ChatMessage> resultList = new ArrayList<ChatMessage>();
            for (ChatMessage message : results.messages) {
                // Keeps only messages of this session's account and peer. The badge is refreshed
                // anyway, since other sessions change the unread count.
                if (message.getId().getUid() == chatSession.getUid() && message.getId().getPeerUid() == chatSession.getPeerUid()) {
                    resultList.add(message);
                }
            }
            if (resultList.size() > 0) {
                messageListFragment.appendNewMessages(resultList);
            }
            updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
        }
    }

    @Subscribe
    public void onChatListChange(RecentChangeEvent event) {
        updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Subscribe
    public void onSendMessage(ItemHolder holder) {
        if (holder.entry.getDirection() == 5) {
            if (holder.entry.getState() == MessageState.STATE_ACK) {
                ScheduleRecord scheduleRecord = new ScheduleRecord();
                CalendarBody calendarBody = (CalendarBody) holder.entry.getBody();
                scheduleRecord.name = calendarBody.location;
                scheduleRecord.calendarId = calendarBody.summary;
                scheduleRecord.startDate = calendarBody.dtstart;
                scheduleRecord.endDate = calendarBody.dtend;
                scheduleRecord.attendees = holder.entry.getUuid();
            }
        }
        addSingleMessage(holder.entry);
    }

    @Subscribe
    public void onDeleteMessage(final TextResult result) {
        if (result.status == ChatResultStatus.SUCESS) {
            messageListFragment.removeMessage(result.text);
        } else {
            Toast.makeText(this, R.string.delete_message_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void addSingleMessage(ChatMessage message) {
        List<ChatMessage> resultList = new ArrayList<ChatMessage>();
        // Only messages for this peer are merged into the list.
        if (message.getId().getPeerUid() == chatSession.getPeerUid()) {
            resultList.add(message);
        }
        if (resultList.size() > 0) {
            messageListFragment.mergeMessages(resultList, true);
        }
    }

    @Subscribe
    public void onQueryUnreadMessageCount(CountHolder holder) {
        updateUnreadBadge(holder.count);
    }

    @Subscribe
    public void onChangeMessageState(MessageStateChangedEvent request) {
        messageListFragment.changeMessageState(request.msgUuid, request.state, request.transferState, request.code);
    }

    public void setTitleText(String title) {
        if (chatHelper != null) {
            chatHelper.setTitleText(title);
        }
    }

    private void updateUnreadBadge(int count) {
        if (count > 0) {
            chatHelper.showBadge();
            // For example, 150 shows "99+" and 7 shows "7". Zero or less hides the badge.
            if (count > 99) {
                chatHelper.setBadgeText("99+");
            } else {
                chatHelper.setBadgeText(String.valueOf(count));
            }
        } else {
            chatHelper.hideBadge();
        }
    }

}

package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.panel.PanelBuilder;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.ArrayList;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AtMentionWatcher;
import unnamed.CalendarBody;
import unnamed.ChatMenuPanel;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CountHolder;
import unnamed.QuerySearchedMessagesRequest;
import unnamed.QueryMessagesRequest;
import unnamed.Subscribe;
import unnamed.SearchedMessagesResult;
import unnamed.ItemHolder;
import unnamed.ListResult;
import unnamed.NewMessagesEvent;
import unnamed.QueryMessagesResult;
import unnamed.MenuClickRequest;
import unnamed.MenuListener;
import unnamed.MenuClickResult;
import unnamed.MessageStateChangedEvent;
import unnamed.MessageState;
import unnamed.PublicServiceVcard;
import unnamed.RecentChangeEvent;
import unnamed.VoicePanelPlugin;
import unnamed.ChatResultStatus;
import unnamed.ScheduleRecord;
import unnamed.TextResult;
import unnamed.UnreadCountProxy;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardSaved;
import unnamed.VcardType;

/**
 * 公众号会话
 */

public class PubChatActivity extends AbstractChatActivity implements ResendListener {

    private AtMentionWatcher chatPanelHandler;
    private int unreadCount;
    private MessageListFragment messageFragment;
    private boolean sortReversed;
    @InjectView(R.id.send_panel)
    private SendPanel sendPanel;
    private boolean needsLoad = true;
    @Inject
    private UnreadCountProxy proxy;
    ProgressDialog progressDialog;
    private VoicePanelPlugin inputPanel;
    Handler handler = new Handler();
    /**
     * Runs 15 s after the profile button is tapped. If the card has not arrived and the dialog is
     * still up, the dialog closes and the profile opens anyway.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing() && chatSession != null) {
                progressDialog.dismiss();
                openPubProfile();
            }
        }
    };
    /**
     * State for spotting two title taps in a row.
     */
    long lastTouchTime = 0L;
    boolean firstTouch = true;

    @Override
    protected ChatType getChatType() {
        return ChatType.pubchat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatHelper = new ActivityToolbarHelper(this);
        chatHelper.initWindow();
        setContentView(R.layout.activity_chat_merge);
        chatHelper.initToolbar();
        chatHelper.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        chatHelper.setRightIcon(R.drawable.ic_chatthistitle_pubprofile);
        chatHelper.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatSession != null) {
                    // With a cached card, the profile opens at once. Otherwise the card is
                    // requested, and the profile opens when vCardUpdated sees it or when
                    // timeoutTask fires.
                    if (vCardController.getCachedContact(new VcardId(chatSession.getChatId(), VcardType.PSTYPE)) == null) {
                        vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.PSTYPE, true));
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(PubChatActivity.this);
                            progressDialog.setMessage(getString(R.string.query_vcard));
                            progressDialog.setCancelable(true);
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog also drops the timeout, so the profile
                                    // does not open later.
                                    handler.removeCallbacks(timeoutTask);
                                }
                            });
                        }
                        progressDialog.show();
                        handler.postDelayed(timeoutTask, 15000L);
                    } else {
                        openPubProfile();
                    }
                }
            }
        });

        if (chatSession != null) {
            initMessageFragment(savedInstanceState);
            vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.PSTYPE));
            vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.PSTYPE, true));
        }
        if (chatHelper.getTitleView() != null) {
            chatHelper.getTitleView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DxLog.logForObject(this, "==========onTouch==========mFirst ：" + firstTouch + ",getAction : " + event.getAction());
                    // 两次抬起间隔小于3秒时重新加载消息
                    if (firstTouch && event.getAction() == MotionEvent.ACTION_UP) {
                        lastTouchTime = System.currentTimeMillis();
                        firstTouch = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // For example, releases at 1000 ms and 3500 ms are 2500 apart, which
                        // triggers a reload. Either way, the next release starts a new pair.
                        long duration = System.currentTimeMillis() - lastTouchTime;
                        if (duration < 3000) {
                            DxLog.logForObject(this, "========doubleEvent============");
                            lastTouchTime = 0;
                            loadMessages(true);
                        }
                        firstTouch = true;
                    }
                    // Returning false leaves the touch unconsumed, so normal title handling still
                    // runs.
                    return false;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The extra is removed after use, so a later onStart, such as on returning from another
        // screen, does a normal load instead.
        if (this.getIntent().hasExtra("stamp")) {
            jumpToStamp();
            this.getIntent().removeExtra("stamp");
        } else {
            loadMessages(false);
        }

        long feedbackSessionId = PreferenceHelper.getPreferences(this).getLong("feedbackUid", 0);
        // A stored id of 0 means no feedback session.
        if (feedbackSessionId != 0 && feedbackSessionId == chatSession.getChatId()) {
            messageFragment.updateSystemTips(feedbackSessionId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadBadge(sortReversed ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE) : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Override
    protected ChatSession parseChatSession() {
        ChatSession sessionKey = super.parseChatSession();
        if (sessionKey != null) {
            sessionKey.setChannel(2);
        }
        return sessionKey;
    }

    /**
     * Left empty on purpose, so the parent's behaviour does not run here. onReciveMessage calls
     * the parent version directly when messages arrive.
     */
    @Override
    protected void postChatState() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent, so the "stamp" check in onStart sees the new extras.
        setIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onPause() {
        // chatPanelHandler is set only in initInputPanel, which runs only when chatSession was
        // non-null in onCreate.
        chatPanelHandler.saveDraft();
        super.onPause();
    }

    private void jumpToStamp() {
        QuerySearchedMessagesRequest msg = new QuerySearchedMessagesRequest();
        msg.dxId = chatSession;
        msg.timestamp = getIntent().getLongExtra("stamp", 0);
        backgroundBus.post(msg);
    }

    @Subscribe
    public void onQuerySearchedMessages(final SearchedMessagesResult holder) {
        if (holder.dxId.getChatId() == chatSession.getChatId()) {
            // The reload flag is updated even when no messages came back. The list is replaced
            // only when there are some.
            messageFragment.setReloadPending(holder.archived);
            if (holder.messages != null && holder.messages.size() > 0) {
                messageFragment.clearMessages();
                messageFragment.mergeMessages(holder.messages, false);
                messageFragment.focusMessage(holder.name);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While the record panel is active, it may consume touches before the activity handles
        // them.
        if (inputPanel != null && inputPanel.dispatchTouch(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onResend(final String text, final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.resend_public_service_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Fragment frag = aggregateMessageInteract.findFragment(messageId);
                if (frag instanceof MessageFragment) {
                    ((MessageFragment) frag).postSessionEvent(text, ChatType.pubchat);
                }
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    private void initMessageFragment(Bundle savedInstanceState) {
        unreadCount = getIntent().getIntExtra("unReadItem_count", 0);
        messageFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list);
        if (messageFragment == null) {
            messageFragment = new MessageListFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("dxId", chatSession);
            bundle.putInt("unReadItem_count", unreadCount);
            messageFragment.setArguments(bundle);
            // The fragment is added only when none exists. After recreation, the restored fragment
            // is reused and just gets the session.
            getSupportFragmentManager().beginTransaction().add(R.id.message_list, messageFragment).commit();
        } else {
            messageFragment.setSessionId(chatSession);
        }
        if (chatSession != null) {
            setTitleText(vCardController.getDisplayName(new VcardId(chatSession.getChatId(), VcardType.PSTYPE)));
        }
        initInputPanel(savedInstanceState);
    }

    private void initInputPanel(Bundle savedInstanceState) {
        ChatMenuPanel controller = createHelperFactory().setListener(new MenuListener() {
            @Override
            public void onLinkSent(MenuClickRequest event) {
                setTitleText(getString(R.string.xm_chat_menu_sending));
            }

            @Override
            public void onMenuResult(MenuClickResult event) {
                setTitleText(vCardController.getDisplayName(new VcardId(chatSession.getChatId(), VcardType.PSTYPE)));
            }
        });
        PanelBuilder builder = new PanelBuilder(this);
        // Builds the panel and also assigns inputPanel and chatPanelHandler, which onTouchEvent
        // and onPause rely on.
        builder.setPluginPanel(createChatInputHelper()).setVoicePanel(inputPanel = createRecordHelper()).setSmileyPanel(createShareHelper()).
                setSendPanel(createSendPanelHelper()).setCustomPanel(controller).setTextPanel(chatPanelHandler = createPresenterFactory());
        sendPanel.setControllers(builder.build());
        // While a menu request is in flight, the title reads "sending". onMenuResult puts the
        // account name back.
        controller.requestMenu();
    }

    @Subscribe
    public void vCardUpdated(VcardSaved holder) {
        VcardBase vcardInfo = holder.info;
        if (vcardInfo != null && chatSession != null) {
            // Matches the card by chat id or peer id, but only when at least one of them is
            // non-zero, and only for PSTYPE cards.
            if ((chatSession.getChatId() != 0 || chatSession.getPeerId() != 0)
                    && (chatSession.getChatId() == vcardInfo.getVcardId().getId()
                    || chatSession.getPeerId() == vcardInfo.getVcardId().getId())
                    && holder.info.getVcardId().getVcardType() == VcardType.PSTYPE) {
                // The dialog is showing only after a profile tap. In that case the card's arrival
                // opens the profile and cancels the timeout.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    handler.removeCallbacks(timeoutTask);
                    openPubProfile();
                }

                // Assumes every PSTYPE card is a PublicServiceVcard.
                PublicServiceVcard pstypeVcard = (PublicServiceVcard) vcardInfo;
                if (!TextUtils.isEmpty(pstypeVcard.getNote())) {
                    setTitleAndSubtitle(pstypeVcard.getName(), pstypeVcard.getNote());
                } else {
                    setTitleText(pstypeVcard.getName());
                }
            }
        }
    }

    @Subscribe
    public void onDeleteMessage(TextResult holder) {
        if (holder.status == ChatResultStatus.SUCESS) {
            messageFragment.removeMessage(holder.text);
        } else {
            Toast.makeText(this, R.string.delete_message_err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by loadMessages(true). When that history result arrives, the flag is cleared and a
     * normal load of 30 follows, with dialog 1 left open across both requests.
     */
    private boolean queryingHistory = false;

    @Subscribe
    public void onQueryHistoryMessages(ListResult holder) {
        messageFragment.setReloadPending(holder.hasMore);
        if (!queryingHistory) {
            removeDialog(1);
        }
        if (holder.status == ChatResultStatus.ERROR) {
            messageFragment.addHistoryMessages(null);
        } else if (queryingHistory) {
            queryingHistory = false;
            loadMessages(false);
        } else {
            if (holder.messages != null) {
                ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
                for (ChatMessage message : holder.messages) {
                    // Keeps only public-chat messages for this chat whose channel is not 1.
                    if (message.getId().getChatType() == ChatType.pubchat &&
                            message.getId().getChatId() == chatSession.getChatId() && message.getId().getChannel() != 1) {
                        messages.add(message);
                    }
                }
                messageFragment.addHistoryMessages(messages);
            } else {
                messageFragment.addHistoryMessages(null);
            }
        }
    }

    /**
     * Opens the profile screen for this chat's id.
     */
    final void openPubProfile() {
        Intent intent = new Intent(this, PubProfileActivity.class);
        intent.putExtra("pid", chatSession.getChatId());
        startActivity(intent);
    }

    private void loadMessages(boolean loadHistory) {
        showDialog(1);
        queryingHistory = loadHistory;
        QueryMessagesRequest msg = new QueryMessagesRequest();
        // A reload asks for as many messages as are shown now (45 shown means 45 requested), or 10
        // if none are shown. A normal load always asks for 30.
        int itemsCount = 30;
        if (unreadCount < 30) {

        }
        msg.dxId = chatSession;
        if (loadHistory) {
            if (messageFragment != null && messageFragment.getMessageAdapter() != null && messageFragment.getMessageAdapter().getCount() > 0) {
                itemsCount = messageFragment.getMessageAdapter().getCount();
            } else {
                itemsCount = 10;
            }
            // The list is cleared before the request, so the reload result fills an empty list.
            messageFragment.clearMessages();
        } else {
            itemsCount = 30;
        }
        msg.count = itemsCount;
        msg.enabled = loadHistory;
        msg.timestamp = 0L;
        backgroundBus.post(msg);
    }

    @Subscribe
    public void onQueryMessages(QueryMessagesResult msg) {
        // The dialog is removed even when the result belongs to another chat.
        removeDialog(1);
        if (msg.dxId.getChatId() == chatSession.getChatId()) {
            if (msg.messages != null && msg.messages.size() > 0) {
                messageFragment.appendNewMessages(msg.messages);
            }
        }
    }

    @Subscribe
    public void onReciveMessage(NewMessagesEvent holder) {
        if (holder.messages != null && holder.messages.size() > 0) {
            ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
            for (ChatMessage msg : holder.messages) {
                if (msg.getId().getChatId() == chatSession.getChatId()) {
                    messages.add(msg);
                }
            }
            // Messages for other chats are dropped, but the badge and chat state still update.
            if (messages.size() > 0) messageFragment.appendNewMessages(messages);
            updateUnreadBadge(sortReversed ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE) : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
            super.postChatState();
        }
    }

    @Subscribe
    public void onChatListChange(RecentChangeEvent RecentChangeEvent) {
        updateUnreadBadge(sortReversed ? proxy.getUnreadCount(UnreadCountProxy.TYPE_ONLINE) : proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Subscribe
    public void onSendMessage(ItemHolder holder) {
        if (holder.entry.getDirection() == 5 && holder.entry.getState() == MessageState.STATE_ACK) {
            ScheduleRecord record = new ScheduleRecord();
            CalendarBody body = (CalendarBody) holder.entry.getBody();
            record.name = body.location;
            record.calendarId = body.summary;
            record.startDate = body.dtstart;
            record.endDate = body.dtend;
            record.attendees = holder.entry.getUuid();
        }
        addMessage(holder.entry);
    }

    private void addMessage(ChatMessage msg) {
        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        if (msg.getId().getChatId() == chatSession.getChatId()) {
            chatMessages.add(msg);
        }
        if (chatMessages.size() > 0) messageFragment.mergeMessages(chatMessages, true);
    }

    @Subscribe
    public void onQueryUnreadMessageCount(CountHolder holder) {
        updateUnreadBadge(holder.count);
    }

    @Subscribe
    public void onChangeMessageState(MessageStateChangedEvent msg) {
        messageFragment.changeMessageState(msg.msgUuid, msg.state, msg.transferState, msg.code);
    }

    private void updateUnreadBadge(int badge) {
        // Zero or a negative count hides the badge. 1 to 99 are shown as-is, and 100 or more show
        // "99+".
        if (badge > 0) {
            chatHelper.showBadge();
            if (badge > 99) {
                chatHelper.setBadgeText("99+");
            } else {
                chatHelper.setBadgeText(String.valueOf(badge));
            }
        } else {
            chatHelper.hideBadge();
        }
    }

    public void setTitleText(String title) {
        if (chatHelper != null) {
            chatHelper.setTitle(title);
        }
    }

    public void setTitleAndSubtitle(String title, String orgName) {
        if (chatHelper != null) {
            if (title != null && orgName != null) {
                // The note is made single-line before being placed under the title. If either part
                // is null, only the plain title is set.
                String spanText = title + "\n" + SingleLineTransformationMethod.getInstance().getTransformation(orgName, null).toString();
                Spannable sp = new SpannableString(spanText);
                // For a title of length 3, characters 0 to 3 are 18 dp. Everything after that,
                // including the line break, is 12 dp.
                sp.setSpan(new AbsoluteSizeSpan(18, true), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(12, true), title.length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatHelper.setTitleMultiline();
                chatHelper.setSpannedTitle(sp);
            } else {
                chatHelper.setTitle(title);
            }
        }
    }

}

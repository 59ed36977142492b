package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.panel.PanelBuilder;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.message.MessageFragment;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.AtMentionWatcher;
import unnamed.ChatMessage;
import unnamed.ChatType;
import unnamed.CountHolder;
import unnamed.CustomPanelPlugin;
import unnamed.QuerySearchedMessagesRequest;
import unnamed.QueryMessagesRequest;
import unnamed.SearchedMessagesResult;
import unnamed.InputPanelPlugin;
import unnamed.ItemHolder;
import unnamed.ListResult;
import unnamed.NewMessagesEvent;
import unnamed.QueryMessagesResult;
import unnamed.MessageStateChangedEvent;
import unnamed.Subscribe;
import unnamed.RecentChangeEvent;
import unnamed.ChatResultStatus;
import unnamed.TextResult;
import unnamed.UnreadCountProxy;
import unnamed.VoicePanelPlugin;
import unnamed.VcardId;
import unnamed.VcardSaved;
import unnamed.VcardType;

/**
 * Chat screen of a one-to-one session (ChatType.chat). The session comes in the "dxId" extra;
 * history, new messages and send results arrive as events on the buses, and the send panel is
 * assembled from the plugins that AbstractChatActivity creates.
 */
public class ChatActivity extends AbstractChatActivity implements ResendListener {

    private static final int LOADING_DIALOG = 1;

    @InjectView(R.id.send_panel)
    private SendPanel sendPanel;

    @Inject
    private UnreadCountProxy proxy;

    private MessageListFragment messageFragment;
    private InputPanelPlugin panelController;
    private CustomPanelPlugin faceController;
    private VoicePanelPlugin gestureHandler;
    private AtMentionWatcher extensionController;

    private int unreadCount;
    private boolean loadingMore;
    private String peerName;

    @Override
    protected ChatType getChatType() {
        return ChatType.chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatHelper = new ActivityToolbarHelper(this);
        chatHelper.setupWindow();
        setContentView(R.layout.ui_chat);
        chatHelper.setupTitleBar();
        chatHelper.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        if (chatSession != null) {
            initMessageList();
        }
    }

    private void initMessageList() {
        unreadCount = getIntent().getIntExtra("unReadItem_count", 0);
        messageFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list);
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

        peerName = vCardController.getDisplayName(new VcardId(chatSession.getChatId(), VcardType.UTYPE));
        setTitleText(peerName);

        initSendPanel();
    }

    private void initSendPanel() {
        PanelBuilder builder = new PanelBuilder(this);
        builder.setTextPanel(extensionController = createPresenterFactory().enableAt(false))
                .setVoicePanel(gestureHandler = createRecordHelper().setExtraInfo(peerName))
                .setSmileyPanel(faceController = createShareHelper().setExtraInfo(peerName))
                .setSendPanel(panelController = createSendPanelHelper().setExtraInfo(peerName))
                .setPluginPanel(createChatInputHelper());
        sendPanel.setControllers(builder.build());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (chatSession == null) {
            return;
        }
        vCardController.requestVcard(new VcardId(chatSession.getChatId(), VcardType.UTYPE));
        if (getIntent().hasExtra("stamp")) {
            jumpToStamp();
            getIntent().removeExtra("stamp");
        } else {
            loadHistory(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(intent);
        if (intent.hasExtra("stamp")) {
            jumpToStamp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Override
    protected void onPause() {
        if (extensionController != null) {
            extensionController.saveDraft();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extensionController != null) {
            extensionController.handleAtResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureHandler != null && gestureHandler.dispatchTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void jumpToStamp() {
        QuerySearchedMessagesRequest dxTimestamp = new QuerySearchedMessagesRequest();
        dxTimestamp.dxId = chatSession;
        dxTimestamp.timestamp = getIntent().getLongExtra("stamp", 0L);
        backgroundBus.post(dxTimestamp);
    }

    /**
     * Asks for the latest 30 messages; with more set, reloads as many as are shown (10 if none)
     * after clearing the list.
     */
    private void loadHistory(boolean more) {
        showDialog(LOADING_DIALOG);
        loadingMore = more;
        QueryMessagesRequest dxUpdate = new QueryMessagesRequest();
        dxUpdate.dxId = chatSession;
        if (more) {
            if (messageFragment.getMessageAdapter() != null && messageFragment.getMessageAdapter().getCount() > 0) {
                dxUpdate.count = messageFragment.getMessageAdapter().getCount();
            } else {
                dxUpdate.count = 10;
            }
            messageFragment.clearMessages();
        } else {
            dxUpdate.count = 30;
        }
        dxUpdate.enabled = more;
        dxUpdate.timestamp = 0;
        backgroundBus.post(dxUpdate);
    }

    private boolean isThisChat(ChatMessage message) {
        return message.getId().getChatType() == ChatType.chat
                && message.getId().getChatId() == chatSession.getChatId();
    }

    @Subscribe
    public void onQuerySearchedMessages(SearchedMessagesResult result) {
        if (result.dxId.getChatId() == chatSession.getChatId()) {
            messageFragment.setReloadPending(result.archived);
            if (result.messages != null && result.messages.size() > 0) {
                messageFragment.clearMessages();
                messageFragment.mergeMessages(result.messages, false);
                messageFragment.focusMessage(result.name);
            }
        }
    }

    @Subscribe
    public void onQueryHistoryMessages(ListResult event) {
        messageFragment.setReloadPending(event.hasMore);
        if (!loadingMore) {
            removeDialog(LOADING_DIALOG);
        }
        if (event.status == ChatResultStatus.ERROR || event.messages == null) {
            messageFragment.addHistoryMessages((List<ChatMessage>) null);
        } else if (loadingMore) {
            loadingMore = false;
            loadHistory(false);
        } else {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            for (ChatMessage item : event.messages) {
                if (isThisChat(item)) {
                    list.add(item);
                }
            }
            messageFragment.addHistoryMessages(list);
        }
    }

    @Subscribe
    public void onQueryMessages(QueryMessagesResult event) {
        removeDialog(LOADING_DIALOG);
        if (event.dxId.getChatId() == chatSession.getChatId()
                && event.messages != null && event.messages.size() > 0) {
            messageFragment.appendNewMessages(event.messages);
        }
    }

    @Subscribe
    public void onReciveMessage(NewMessagesEvent event) {
        if (event.messages != null && event.messages.size() > 0) {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            for (ChatMessage item : event.messages) {
                if (isThisChat(item)) {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                messageFragment.appendNewMessages(list);
            }
            updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
        }
    }

    @Subscribe
    public void onSendMessage(ItemHolder holder) {
        if (isThisChat(holder.entry)) {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            list.add(holder.entry);
            messageFragment.mergeMessages(list, true);
        }
    }

    @Subscribe
    public void onChangeMessageState(MessageStateChangedEvent event) {
        messageFragment.changeMessageState(event.msgUuid, event.state, event.transferState, event.code);
    }

    @Subscribe
    public void onDeleteMessage(TextResult event) {
        if (event.status == ChatResultStatus.SUCESS) {
            messageFragment.removeMessage(event.text);
        } else {
            Toast.makeText(this, R.string.dx_delete_message_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onChatListChange(RecentChangeEvent event) {
        updateUnreadBadge(proxy.getUnreadCount(UnreadCountProxy.TYPE_DEFAULT));
    }

    @Subscribe
    public void onQueryUnreadMessageCount(CountHolder holder) {
        updateUnreadBadge(holder.count);
    }

    @Subscribe
    public void vCardUpdated(VcardSaved vCard) {
        if (vCard.info != null && vCard.info.getVcardId().getVcardType() == VcardType.UTYPE
                && vCard.info.getVcardId().getId() == chatSession.getChatId()) {
            peerName = vCardController.getDisplayName(new VcardId(chatSession.getChatId(), VcardType.UTYPE));
            setTitleText(peerName);
            panelController.setExtraInfo(peerName);
            faceController.setExtraInfo(peerName);
            gestureHandler.setExtraInfo(peerName);
        }
    }

    @Override
    public void onResend(final String uuid, final int index) {
        new AlertDialog.Builder(this).setMessage(R.string.dx_resend_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment msgFragment = aggregateMessageInteract.getFragment(index);
                        if (msgFragment instanceof MessageFragment) {
                            ((MessageFragment) msgFragment).postSessionEvent(uuid, ChatType.chat);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void setTitleText(String title) {
        if (chatHelper != null && title != null) {
            chatHelper.setTitle(title);
        }
    }

    private void updateUnreadBadge(int count) {
        if (count > 0) {
            chatHelper.showBadge();
            chatHelper.setBadgeText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            chatHelper.hideBadge();
        }
    }
}

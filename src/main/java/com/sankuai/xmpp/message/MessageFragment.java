/*
 * Base for message fragments that turns actions on chat rows into request objects. Resend, delete,
 * collect, forward and recall requests go on a background event bus, and multi-select goes on the
 * UI bus. It also works out display names, message direction and state codes for the rows.
 * bindAvatar depends on the ChatAvatarBinder that MessageInteractManager.createView stores on each
 * row view, then installs the shared avatar click and long-click listeners, which read back the
 * MessageViewTag it writes. A broadcast receiver lives only between onStart and onStop.
 */
package com.sankuai.xmpp.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.panel.InputEditor;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.MessageListFragment;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.business.BusinessProfileActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

import unnamed.AppConfigController;
import unnamed.AsyncEventBus;
import unnamed.CallDirection;
import unnamed.ResendMessageRequest;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.DeleteMessageRequest;
import unnamed.CancelMessageRequest;
import unnamed.ChatType;
import unnamed.CollectMessageEvent;
import unnamed.FileBody;
import unnamed.ImageBody2;
import unnamed.ItemByTime;
import unnamed.ItemList;
import unnamed.MainThreadEventBus;
import unnamed.MessageBody2;
import unnamed.MessageState;
import unnamed.MobileSettingsManager;
import unnamed.StatisticsTrackerProvider;
import unnamed.PuVcard;
import unnamed.SessionInfo;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public abstract class MessageFragment extends RoboFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by startMultiSelect and cleared only when the cancelcheckbox broadcast arrives while the
     * fragment is started.
     */
    protected boolean canceling = false; // 是否正在取消消息

    /**
     * Recreated in every onStart and unregistered in onStop, so each start/stop pair registers
     * exactly one receiver instance with the activity.
     */
    private BroadcastReceiver receiver;

    /**
     * Background bus that gets the resend, delete, collect, forward (single and list) and recall
     * requests built here.
     */
    @Inject
    public AsyncEventBus backgroundBus;

    /**
     * Only startMultiSelect posts here, carrying the chosen message in a MessageItemHolder.
     */
    @Inject
    protected MainThreadEventBus uiBus;

    /**
     * Vcard cache used to look up names, and to request vcards that are not cached yet.
     */
    @Inject
    protected VcardManager vcardController;

    @Override
    public void onStart() {
        super.onStart();
        // Any broadcast matching the filter below resets canceling; the intent's contents are
        // ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                canceling = false;
                DxLog.logForObject(this, "canacel BroadcastReceiver");
            }
        };
        // Registered on the hosting activity, so getActivity() must be non-null here, as it is
        // during onStart.
        getActivity().registerReceiver(receiver, new IntentFilter("com.sankuai.xmpp.cancelcheckbox"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart on the same activity, so the flag cannot be reset
        // by the broadcast while the fragment is stopped.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Posts a ResendMessageRequest. postTopicEvent posts a DeleteMessageRequest with the same fields, so the two
     * reach different subscribers.
     */
    public void postSessionEvent(String id, ChatType type) {
        ResendMessageRequest chatInfo = new ResendMessageRequest();
        chatInfo.chatId = id;
        chatInfo.chatType = type;
        backgroundBus.post(chatInfo);
    }

    public void postTopicEvent(String id, ChatType type) {
        DeleteMessageRequest chatInfo = new DeleteMessageRequest();
        chatInfo.chatId = id;
        chatInfo.chatType = type;
        backgroundBus.post(chatInfo);
    }

    /**
     * Records a message_collect statistic before posting; obj and type travel in the event
     * unchanged for the subscriber to interpret.
     */
    protected void postCollectRequest(ChatSession message, Object obj, int type) {
        StatisticsTrackerProvider.getInstance().check(this, "message_collect");
        CollectMessageEvent event = new CollectMessageEvent();
        event.message = message;
        event.extra = obj;
        event.type = type;
        backgroundBus.post(event);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the message bubble (message_base) is handled, and its tag must be that row's
        // ChatMessage; true is returned for every view, so the long click is always consumed.
        if (v.getId() == R.id.message_base) {
            final ChatMessage message = (ChatMessage) v.getTag();
            handleMessageLongPress(message);
        }
        return true;
    }

    /**
     * Subclasses decide what a long press on one of their messages offers.
     */
    protected abstract void handleMessageLongPress(ChatMessage item);

    /**
     * Opens the peer picker with the FORWARD action; the body travels as a Serializable extra,
     * item.getDirection() goes under msg_type, and extend is left out when the message has no
     * session id.
     */
    public void startForward(ChatMessage item) {
        Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
        intent.setAction("com.sankuai.xmpp.FORWARD");
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", item.getBody());
        if (item.getSessionId() != null) {
            bundle.putString("extend", item.getSessionId());
        }
        bundle.putInt("msg_type", item.getDirection());
        intent.putExtras(bundle);
        startActivity(intent);
        // Slides the picker up from the bottom while the current screen fades out.
        getActivity().overridePendingTransition(R.anim.dx_slide_in_from_bottom, android.R.anim.fade_out);
    }

    /**
     * Builds a fresh ChatMessage addressed to the target session, so the copy shares only body,
     * type and session id with the source, and posts it wrapped in ItemByTime.
     */
    public void sendForwardedMessage(ChatSession session, int msgType, MessageBody2 body, String sessionId) {
        ItemByTime item = new ItemByTime();
        item.entry = new ChatMessage();
        item.entry.setId(session);
        // A file body with no known size (0 or less) and a non-empty path takes its size from the
        // file on disk, written into the body object itself; a missing file has length 0, so the
        // size stays 0.
        if (body instanceof FileBody && ((FileBody) body).getSize() <= 0 && !TextUtils.isEmpty(((FileBody) body).getPath())) {
            File tempFile = new File(((FileBody) body).getPath());
            ((FileBody) body).setSize((int) tempFile.length());
        }

        // 转发图片时做一下日志输出
        if (msgType == 4 && body instanceof ImageBody2) {
            // msgType 4 carrying an ImageBody2 is logged with its local path and both URLs.
            DxLog.logForObject(this, "forwardMessage originPath : " + ((ImageBody2) body).localPath + ", normalUrl : "
                    + ((ImageBody2) body).normalUrl + ", thumbnailUrl : " + ((ImageBody2) body).thumbnailUrl);
        }

        item.entry.setBody(body);
        item.entry.setDirection(msgType);
        item.entry.setSessionId(sessionId);

        // The group name goes into extra only when the target is a group chat and the host is
        // MUChatActivity; otherwise extra is left unset.
        if (null != session && ChatType.groupchat == session.getChatType() && getActivity() instanceof MUChatActivity) {
            item.entry.setExtra(((MUChatActivity) getActivity()).getGroupName());
        }
        backgroundBus.post(item);
    }

    /**
     * Batch form of sendForwardedMessage: a null list posts nothing, an empty one posts an empty
     * ItemList, and all copies go out in one event in list order.
     */
    public void sendForwardedMessages(ArrayList<ChatMessage> items, ChatSession selectedItem) {
        if (items != null) {
            ArrayList<ItemByTime> messages = new ArrayList<>();
            for (ChatMessage item : items) {
                ItemByTime forwardItem = new ItemByTime();
                forwardItem.entry = new ChatMessage();
                // Same size repair as the single forward, applied to the source message's own
                // body.
                if (item.getBody() instanceof FileBody && ((FileBody) item.getBody()).getSize() <= 0
                        && !TextUtils.isEmpty(((FileBody) item.getBody()).getPath())) {
                    File tempFile = new File(((FileBody) item.getBody()).getPath());
                    ((FileBody) item.getBody()).setSize((int) tempFile.length());
                }
                if (null != item.getId() && ChatType.groupchat == item.getId().getChatType()
                        && getActivity() instanceof MUChatActivity) {
                    forwardItem.entry.setExtra(((MUChatActivity) getActivity()).getGroupName());
                }
                // Each copy is retargeted to selectedItem but keeps the source's body, type,
                // session id, timestamp, sequence and uuid.
                forwardItem.entry.setBody(item.getBody());
                forwardItem.entry.setId(selectedItem);
                forwardItem.entry.setDirection(item.getDirection());
                forwardItem.entry.setSessionId(item.getSessionId());
                forwardItem.entry.setTimestamp(item.getTimestamp());
                forwardItem.entry.setSequence(item.getSequence());
                forwardItem.entry.setUuid(item.getUuid());
                messages.add(forwardItem);
            }
            backgroundBus.post(new ItemList(messages));
        }
    }

    /**
     * SENT gives 2, FAIL 1, VOICE_PLAYED 3, CANCELING 4, CANCEL_FAILED 5 and FORBIDDEN 6; null or
     * any other state gives 0, so getStateCode(STATE_FAIL) returns 1.
     */
    public static int getStateCode(MessageState state) {
        int ret = 0;
        if (state != null) {
            switch (state) {
                case STATE_SENT:
                    ret = 2;
                    break;
                case STATE_FAIL:
                    ret = 1;
                    break;
                case STATE_FORBIDDEN:
                    ret = 6;
                    break;
                case STATE_VOICE_PLAYED:
                    ret = 3;
                    break;
                case STATE_CANCELING:
                    ret = 4;
                    break;
                case STATE_CANCEL_FAILED:
                    ret = 5;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Outgoing when the sender equals the logged-in uid, with the pub uid standing in for the
     * sender in pubchat; senderUid 100 in a group chat with current uid 100 gives DIRECTION_OUT.
     * message.getId() must be non-null.
     */
    public CallDirection getDirection(ChatMessage message) {
        long senderUid = message.getId().getChatType() != ChatType.pubchat ? message.getId().getSenderUid() : message.getId().getPubUid();
        return (senderUid == DxContext.getInstance().getUid()) ? CallDirection.DIRECTION_OUT : CallDirection.DIRECTION_IN;
    }

    /**
     * Returns "" for a null session, null for a chat type none of the branches handle, and
     * otherwise a name from the vcard cache.
     */
    public String getDisplayName(ChatSession message) {
        String result = null;
        if (message == null) {
            return "";
        }
        // Pub type 1 names the sender uid when it is non-zero, else the pub uid; on a cache miss
        // the vcard is requested and the bare uid is shown, so pub uid 42 reads "42" until the
        // card arrives.
        if (message.getChatType() == ChatType.pubchat && message.getPubType() == 1) {
            // 取交谈对象名字
            if (message.getSenderUid() == 0) {
                PuVcard pv = (PuVcard) vcardController.getContact(new VcardId(message.getChatId(), message.getPubUid(),
                        VcardType.PUTYPE));
                if (pv != null) {
                    result = pv.getName();
                } else {
                    vcardController.requestVcard(new VcardId(message.getChatId(), message.getPubUid(),
                            VcardType.PUTYPE));
                    result = String.valueOf(message.getPubUid());
                }
            } else {
                PuVcard pv = (PuVcard) vcardController.getContact(new VcardId(message.getChatId(), message.getSenderUid(),
                        VcardType.PUTYPE));
                if (pv != null) {
                    result = pv.getName();
                } else {
                    vcardController.requestVcard(new VcardId(message.getChatId(), message.getSenderUid(),
                            VcardType.PUTYPE));
                    result = String.valueOf(message.getSenderUid());
                }
            }
        } else if (message.getChatType() == ChatType.chat) {
            // 取交谈对象名字
            result = vcardController.getDisplayName(new VcardId(message.getChatId(), VcardType.UTYPE));
        } else if (message.getChatType() == ChatType.groupchat) {
            // Group chats are named from the group vcard of the chat id; single chats above use
            // the user vcard, and other pubchats the PSTYPE vcard below.
            result = vcardController.getDisplayName(new VcardId(message.getChatId(), VcardType.GTYPE));
        } else if (message.getChatType() == ChatType.pubchat) {
            result = vcardController.getDisplayName(new VcardId(message.getChatId(), VcardType.PSTYPE));
        }
        return result;
    }

    /**
     * Reads the MessageViewTag that bindAvatar sets and opens a profile. When the pub uid is the
     * current user it opens the own profile. Other pub type 1 chats open a business profile with
     * sender uid and pub id, and other pubchats the public account profile. Other chat types open
     * the sender's profile unless the sender uid is 0.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ChatSession message = ((MessageViewTag) view.getTag()).message;
            if (message != null) {
                if (message.getChatType() == ChatType.pubchat) {
                    if (message.getPubType() == 1) {
                        if (message.getPubUid() == DxContext.getInstance().getUid()) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("uid", message.getPubUid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), BusinessProfileActivity.class);
                            intent.putExtra("uid", message.getSenderUid());
                            intent.putExtra("pubId", message.getChatId());
                            startActivity(intent);
                        }
                    } else {
                        if (message.getPubUid() == DxContext.getInstance().getUid()) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("uid", message.getPubUid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PubProfileActivity.class);
                            intent.putExtra("pid", message.getChatId());
                            startActivity(intent);
                        }
                    }
                } else if (message.getSenderUid() != 0) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("uid", message.getSenderUid());
                    startActivity(intent);
                }
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ChatSession message = ((MessageViewTag) v.getTag()).message;
            if (message != null && message.getChatType() == ChatType.groupchat
                    && message.getSenderUid() != DxContext.getInstance().getUid()) {
                String name = vcardController.getDisplayName(
                        new VcardId(message.getSenderUid(), VcardType.UTYPE));
                String mention = "@" + name+"  ";
                SendPanel panel = (SendPanel)getActivity().findViewById(R.id.message_send_panel);
                if (panel != null) {
                    InputEditor editor = panel.getControllers().textPanel.getInputEditor();
                    if (editor != null) {
                        editor.insertText(mention);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Returns 0 for DIRECTION_IN and 4 for anything else, null included, so DIRECTION_OUT gives 4.
     */
    protected int getDirectionOffset(CallDirection direction) {

        int directionOffset = 0;
        if (direction != CallDirection.DIRECTION_IN) {
            directionOffset = 4;
        }
        return directionOffset;
    }

    /**
     * Searches the child views of the list in the MessageListFragment at message_list for a
     * ChatMessage tag with this uuid; returns null when detached from an activity, when that
     * fragment is absent, or when no child matches.
     */
    protected View findMessageView(String messageId) {
        if (getActivity() == null)
            return null;
        final FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager != null) {
            final Fragment fragment = manager.findFragmentById(R.id.message_list);
            if (fragment != null && fragment instanceof MessageListFragment) {
                final MessageListFragment listFragment = (MessageListFragment) fragment;
                PullToRefreshListView listView = listFragment.getListView();
                int count = listView.getListViewChildCount();
                for (int i = 0; i < count; i++) {
                    View view = listView.getListViewChildAt(i);
                    if (view.getTag() == null || !(view.getTag() instanceof ChatMessage))
                        continue;
                    // Comparison goes through IntentUtils.isEqual rather than equals on the id.
                    if (IntentUtils.isEqual(messageId, ((ChatMessage) view.getTag()).getUuid()))
                        return view;
                }
            }
        }
        return null;
    }

    /**
     * Turns off click and long click on the config, and the view's own avatar and nick binding (the
     * avatar binder of MessageInteractManager binds them from the sender's vcard), and returns the
     * same object so calls can be chained.
     */
    protected <C extends BaseConfig> C configureChatView(C config) {
        config.setClickable(false);
        config.setLongClickable(false);
        config.setAvatarEnabled(false);
        config.setNickEnabled(false);
        return config;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 为聊天框内的头像绑定资料及点击事件
     *
     * @param chatMsgView 聊天框
     * @param message     消息
     * @param direction   消息方向
     */
    protected void bindAvatar(View chatMsgView, ChatMessage message, CallDirection direction) {
        // The cast requires a BaseChatMsgView; the binder under avatar_id is the one
        // MessageInteractManager.createView stores, so views made elsewhere get no avatar binding
        // or listeners.
        BaseChatMsgView baseChatMsgView = (BaseChatMsgView) chatMsgView;
        ChatAvatarBinder binder = (ChatAvatarBinder) baseChatMsgView.getTag(R.id.avatar_id);
        if (binder != null) {
            ChatSession messageId = message.getId();
            if (messageId != null) {
                ChatType chatType = messageId.getChatType();
                // Chat and group messages show the sender's user vcard.
                if (chatType == ChatType.chat || chatType == ChatType.groupchat) {
                    binder.setPeer(messageId.getSenderUid(), VcardType.UTYPE);
                } else if (chatType == ChatType.pubchat) {
                    // Pub type 1 shows the session-scoped PUTYPE card (chat id plus pub uid) when
                    // incoming and the user card of the pub uid when outgoing; other pub types
                    // show the PSTYPE card when incoming.
                    if (messageId.getPubType() == 1) {
                        if (direction == CallDirection.DIRECTION_IN) {
                            long uid = messageId.getPubUid();
                            binder.setSession(messageId.getChatId(), uid, VcardType.PUTYPE);
                        } else {
                            binder.setPeer(messageId.getPubUid(), VcardType.UTYPE);
                        }
                    } else {
                        if (direction == CallDirection.DIRECTION_IN) {
                            binder.setPeer(messageId.getPubUid(), VcardType.PSTYPE);
                        } else {
                            binder.setPeer(messageId.getPubUid(), VcardType.UTYPE);
                        }
                    }
                }
                // Listeners are attached whenever the message has an id, even for chat types that
                // set no peer; the tag written next is what both listeners read.
                baseChatMsgView.getAvatarView().setOnClickListener(avatarClickListener);
                baseChatMsgView.getAvatarView().setOnLongClickListener(longClickListener);
                MessageViewTag tag = new MessageViewTag();
                tag.message = messageId;
                baseChatMsgView.getAvatarView().setTag(tag);
            }
        }
    }

    /**
     * The posted CancelMessageRequest carries the message uuid in chatId, not the chat id. A message that
     * cannot be recalled only shows a toast.
     */
    public void requestRecall(ChatMessage message, ChatType chatType) {
        if (isRecallable(message)) {
            CancelMessageRequest targetRef = new CancelMessageRequest();
            targetRef.chatId = message.getUuid();
            targetRef.chatType = chatType;
            backgroundBus.post(targetRef);
        } else {
            Toast.makeText(getActivity(), R.string.message_unrecallable, Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean isRecallable(ChatMessage item) {
        // With recall switched off in the app config, no message can be recalled.
        if (!mAppConfigController.isMessageRecallEnabled())
            return false;
        // 仅这些消息类型可在两分钟内撤回
        switch (item.getDirection()) {
            // Only these getDirection() values can be recalled; any other value falls through to
            // false.
            case 1:
            case 2:
            case 4:
            case 8:
            case 11: {
                // Needs an own message whose sequence, read as a millisecond time, is within
                // 120000 ms of now, in a single or group chat: 90000 ms old passes, 150000 ms old
                // does not.
                if (item.getId().getSenderUid() == SessionInfo.getInstance().getUserId()
                        && System.currentTimeMillis() - item.getSequence() <= 120000L
                        && (item.getId().getChatType() == ChatType.chat || item.getId().getChatType() == ChatType.groupchat))
                    return true;
                break;
            }
        }
        return false;
    }

    /**
     * Supplies the recall switch read by isRecallable.
     */
    @Inject
    private AppConfigController mAppConfigController;

    @Inject
    private MobileSettingsManager settingsController;

    /**
     * Sets canceling before posting, so the flag is already true by the time any subscriber
     * handles the holder.
     */
    public void startMultiSelect(ChatMessage message) {
        canceling = true;
        MessageItemHolder holder = new MessageItemHolder();
        holder.item = message;
        uiBus.post(holder);
    }
}

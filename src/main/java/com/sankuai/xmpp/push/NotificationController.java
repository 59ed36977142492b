/*
 * Turns recent-chat changes and login-state events from the main-thread event bus into in-app
 * broadcasts that PushReceiver consumes. handleMessages sorts each changed RecentChat: a zero
 * unread count sends a read broadcast, while qualifying received messages are collected and handed
 * to postNotifications, which builds the title, content, badge, timestamp, chat id, uri and avatar
 * extras. The paused flag is set at construction from the current pause state and updated by bus
 * events, and it feeds the notify extra through isQuiet. Login changes become a DX_LOGIN_CHANGE
 * broadcast or, with a current activity and a failure message, a DX_LOGIN_ERROR activity.
 */
package com.sankuai.xmpp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.DxUriUtils;
import com.sankuai.xmpp.utils.ForegroundTracker;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import unnamed.RecentChat;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.MainThreadEventBus;
import unnamed.MessageState;
import unnamed.MobileSettingsManager;
import unnamed.DeleteNotificationEvent;
import unnamed.PauseNotifyController;
import unnamed.PauseNotifyState;
import unnamed.RecentChangeEvent;
import unnamed.RecentChatController;
import unnamed.StateMessage;
import unnamed.ConnectState;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;
import unnamed.Subscribe;

@Singleton
public class NotificationController {

    /**
     * Maps a message type to the descriptor that renders the summary or display text used as
     * notification content.
     */
    private final MessageSummaryRegistry summaryRegistry;
    @Inject
    RecentChatController recentController;
    @Inject
    VcardManager vcardController;
    @Inject
    MobileSettingsManager settingsController;
    @Inject
    ConfigController configController;
    @Inject
    ForegroundTracker dxAppStateManager;
    private final Context appContext;

    /**
     * True only while the pause state is PAUSE; read by isQuiet, so it decides the notify extra of
     * every receive broadcast.
     */
    private boolean paused;

    /**
     * The current pause state is applied before bus.register, so paused is correct before any
     * event arrives. Field-injected members are not set yet at this point; onPauseNotification
     * touches only paused and the log.
     */
    @Inject
    public NotificationController(
            Context context,
            MainThreadEventBus bus,
            MessageSummaryRegistry summaryRegistry,
            PauseNotifyController pauseNotifyController) {
        this.appContext = context;
        this.summaryRegistry = summaryRegistry;
        onPauseNotification(pauseNotifyController.getPauseNotifyState());
        bus.register(this);
    }

    /**
     * True when not paused and either no activity is current or no message pull is running.
     * Example: not paused, an activity showing and a pull in progress gives false. PushReceiver
     * passes the negation as force, so false only updates the pending entry without a new system
     * notification.
     */
    private boolean isQuiet() {
        return !paused && (dxAppStateManager.getCurrentActivity() == null || !recentController.isPullingMessages());
    }

    /**
     * Walks the changed chats once, skipping null entries and msgType 12, and posts the collected
     * chats in one batch after the loop; an empty batch posts nothing.
     */
    public void handleMessages(List<RecentChat> chatListCMOs) {
        boolean shouldUseMsgHelper = configController.isMsgHelperEnabled();
        ArrayList<RecentChat> toNotify = new ArrayList<>();
        for (RecentChat cmo : chatListCMOs) {
            if (cmo != null && cmo.getMsgType() != 12) {
                // No unread messages left: the read broadcast cancels any notification already
                // shown for this chat id.
                if (cmo.getUnreadCount() == 0) {
                    Intent it = new Intent("com.sankuai.xmpp.message.read");
                    it.setPackage(appContext.getApplicationContext().getPackageName());
                    // chatIdOf yields the same key format that PushNotifier stores entries under,
                    // so the cancel finds the entry posted for this chat.
                    it.putExtra("chatId", PushPayloadParser.chatIdOf(cmo.getSessionKey()));
                    appContext.sendBroadcast(it);
                } else if (!isPeerMe(cmo.getSessionKey())
                        && !(shouldUseMsgHelper && configController.isHelperContact(cmo.getSessionKey().getChatId()))
                        && configController.isHelperUidLong(cmo.getSessionKey().getChatId())
                        && !isForegroundChat(cmo.getSessionKey())
                        && cmo.getState() == MessageState.STATE_RECEIVE) {
                    // Queued only for received messages whose peer is not the logged-in uid, that
                    // are not helper contacts while the helper is enabled, whose id passes
                    // isHelperUidLong, and where isForegroundChat is false.
                    toNotify.add(cmo);
                }
            }
        }
        if (toNotify.size() > 0) {
            postNotifications(toNotify);
        }
    }

    /**
     * Uses the pub uid for pubchat sessions and the peer uid otherwise, and compares it with the
     * logged-in uid; a match excludes the chat from notification.
     */
    private boolean isPeerMe(ChatSession chatSessionKey) {
        long id = chatSessionKey.getType() != ChatType.pubchat ? chatSessionKey.getPeerUid() : chatSessionKey.getPubUid();
        return id == DxContext.getInstance().getUid();
    }

    /**
     * Always false when no foreground chat is set. Chat and groupchat compare chat ids only.
     * Pubchat subtype 1 also compares the peer uid unless isUidEnabled holds. Other types stay
     * false.
     */
    private boolean isForegroundChat(final ChatSession sessionKey) {
        boolean isMe = false;

        if (DxContext.getInstance().getForegroundChat() != null) {
            isMe = sessionKey.getType() == ChatType.chat
                    || sessionKey.getType() == ChatType.groupchat ? sessionKey.getChatId() == DxContext.getInstance().getForegroundChat().getChatId() : isMe;
            if (sessionKey.getType() == ChatType.pubchat) {
                if (sessionKey.getSubType() == 1) {
                    if (settingsController.isUidEnabled(sessionKey.getChatId())) {
                        isMe = sessionKey.getChatId() == DxContext.getInstance().getForegroundChat().getChatId();
                    } else {
                        isMe = (sessionKey.getChatId() == DxContext.getInstance().getForegroundChat().getChatId() && sessionKey.getPeerUid() == DxContext.getInstance().getForegroundChat().getPeerUid());
                    }
                } else {
                    // Pubchat with a subtype other than 1 compares chat ids only.
                    isMe = sessionKey.getChatId() == DxContext.getInstance().getForegroundChat().getChatId();
                }
            }
        }
        return isMe;
    }

    /**
     * Sends one receive broadcast per chat; PushReceiver rebuilds a PushPayload from these extras
     * and keys it by the chatId extra.
     */
    private void postNotifications(List<RecentChat> toNotify) {
        for (RecentChat cmo : toNotify) {
            Intent it = new Intent("com.sankuai.xmpp.message.receive");
            VcardId vcardId;
            ChatSession session = cmo.getSessionKey();

            // For pubchat subtype 1 with isUidEnabled, the peer uid is set to 0 on this session,
            // so for chat id 500 the chatId extra becomes "0@500" and the uri gets peer uid 0;
            // otherwise the card is looked up by chat id and peer uid.
            if (session.getType() == ChatType.pubchat && session.getSubType() == 1) {
                if (settingsController.isUidEnabled(session.getChatId())) {
                    session.setPeerUid(0);
                    vcardId = new VcardId(session.getChatId(), VcardType.PSTYPE);
                } else {
                    vcardId = new VcardId(session.getChatId(), session.getPeerUid(), VcardType.PUTYPE);
                }
            } else {
                vcardId = new VcardId(session.getChatId(), VcardManager.toContactType(session.getType(), session.getSubType()));
            }

            // When no card is found, one is requested and this broadcast goes out with fallback
            // names and no avatar extra.
            VcardBase vcardBase = vcardController.findContact(vcardId, true);
            if (vcardBase == null) {
                vcardController.requestVcard(vcardId);
            }
            // Chat and pubchat titles use the stored display name, then the card's name, then the
            // numeric chat id (no name and no card for chat 42 gives title "42"); the ticker is
            // "title:content".
            if (session.getType() == ChatType.chat || session.getType() == ChatType.pubchat) {
                if (IntentUtils.isEmpty(cmo.getDisplayName())) {
                    if (vcardBase != null) {
                        cmo.setDisplayName(vcardController.getDisplayNameOf(vcardBase));
                    } else {
                        cmo.setDisplayName(String.valueOf(session.getChatId()));
                    }
                }
                it.putExtra("title", cmo.getDisplayName());
                it.putExtra("content", summaryRegistry.getDescriptor(cmo.getMsgType()).getSummary(cmo.getPayload()).toString());
                it.putExtra("ticker", it.getStringExtra("title") + ":"
                        + it.getStringExtra("content"));
            } else if (session.getType() == ChatType.groupchat) {
                if (IntentUtils.isEmpty(cmo.getExtra())) {
                    if (vcardBase != null) {
                        cmo.setExtra(vcardController.getDisplayNameOf(vcardBase));
                    } else {
                        cmo.setExtra("群组");
                    }
                }
                it.putExtra("title", cmo.getExtra());
                it.putExtra("content", cmo.getDisplayName()
                        + ":"
                        + summaryRegistry.getDescriptor(cmo.getMsgType()).getDisplayText(
                        appContext, cmo));
            }
            // badge is the unread count, which PushNotifier takes as the entry's count when it is
            // nonzero.
            it.putExtra("notify", isQuiet());
            it.putExtra("badge", cmo.getUnreadCount());
            it.putExtra("stamp", cmo.getTimestamp());
            it.putExtra("chatId", PushPayloadParser.chatIdOf(session));
            it.putExtra("uri", DxUriUtils.buildUri(session.getType(), session.getChatId(), session.getPeerUid()).toString());
            if (vcardBase != null) {
                it.putExtra("avatar", vcardBase.getEmail());
            }
            // Limits delivery to receivers in this app's package.
            it.setPackage(appContext.getApplicationContext().getPackageName());
            DxLog.logForObject(this, "sent notification broadcast from daxiang");
            appContext.sendBroadcast(it);
        }

    }

    /**
     * Bus handler that sends the same read broadcast handleMessages uses; PushReceiver maps it to
     * cancelForChat or clearAll.
     */
    @Subscribe
    public void deleteNotification(DeleteNotificationEvent notificationEvent) {
        Intent it = new Intent("com.sankuai.xmpp.message.read");
        // Without a session, no chatId is sent, so the receiver clears every notification.
        if (notificationEvent.session != null) {
            it.putExtra("chatId", PushPayloadParser.chatIdOf(notificationEvent.session));
        }
        it.setPackage(appContext.getApplicationContext().getPackageName());
        appContext.sendBroadcast(it);
    }

    /**
     * Events with null items are ignored.
     */
    @Subscribe
    public void onChatListChange(RecentChangeEvent e) {
        if (e.items != null) {
            handleMessages(e.items);
        }
    }

    /**
     * Invoked from the constructor and by bus events; any state other than PAUSE clears paused.
     */
    @Subscribe
    public void onPauseNotification(PauseNotifyState state) {
        this.paused = state == PauseNotifyState.PAUSE;
        DxLog.logForObject(this, "localPusher,pause state changed:" + state);
    }

    /**
     * Only the four listed states produce a broadcast, with login true only for
     * AUTHENTICATE_SUCCESS. A failure message starts a DX_LOGIN_ERROR activity when the tracker
     * reports a current activity, and otherwise rides the broadcast as "reason", which
     * PushReceiver shows as a login-error notification. The broadcast is sent in both cases.
     */
    @Subscribe
    public void onLoginStateChange(StateMessage msg) {
        ConnectState connectState = msg.getConnectState();
        if (connectState == ConnectState.AUTHENTICATE_FAIL
                || connectState == ConnectState.AUTHENTICATE_SUCCESS
                || connectState == ConnectState.LOG_OFF
                || connectState == ConnectState.ONKICK_OFF
                ) {
            Intent it = new Intent("DX_LOGIN_CHANGE");
            it.putExtra("login", connectState == ConnectState.AUTHENTICATE_SUCCESS);
            it.setPackage(appContext.getPackageName());
            String info = msg.getFailMessage();
            if (info != null) {
                if (RoboGuice.getInjector(appContext).getInstance(ForegroundTracker.class).getCurrentActivity() != null) {
                    Intent intent = new Intent("DX_LOGIN_ERROR");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("reason", info);
                    appContext.startActivity(intent);
                } else {
                    it.putExtra("reason", info);
                }
            }
            appContext.sendBroadcast(it);
        }
    }

    /**
     * Cancels every notification this app has posted through NotificationManager, without touching
     * PushNotifier's pending entries.
     */
    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}

/*
 * Watches one contact's chat volume and, once it passes a configured count while a chat screen is
 * in front, posts a local tip message carrying an addstar link for that contact. startDetection
 * reads the last tip time from per-user preferences, loads limits from the star config, registers
 * on the UI bus and posts a TimeRange for the history count. onQueryHistoryMessagesCount and the
 * message handlers then update messageCount and call tryShowTip. The tip goes out on the
 * background bus after a delayed Handler message. When it comes back as a direction-12 message,
 * its sequence is saved as the last tip time and detection stops.
 */
package com.sankuai.xmpp.utils;

import com.google.inject.Inject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.DxContext;

import org.json.JSONObject;

import unnamed.StatisticsTrackerProvider;
import unnamed.AsyncEventBus;
import unnamed.MainThreadEventBus;
import unnamed.AppConfigController;
import unnamed.RosterController;
import unnamed.TimeRange;
import unnamed.HistoryCountResult;
import unnamed.NewMessagesEvent;
import unnamed.ItemHolder;
import unnamed.ItemByTime;
import unnamed.ChatType;
import unnamed.ChatSession;
import unnamed.ChatMessage;
import unnamed.TextBody;
import unnamed.Subscribe;

public class VipDetector implements Handler.Callback {
    private final Context context;
    private long vipUid;
    private boolean running;
    private int messageCount;
    /**
     * Bound to the looper of the thread that constructs this object; its messages arrive in
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    @Inject
    private AppConfigController appConfigController;
    @Inject
    private RosterController contactsController;
    @Inject
    private ForegroundTracker dxAppStateManager;
    @Inject
    private MainThreadEventBus uiBus;
    @Inject
    private AsyncEventBus backgroundBus;
    /**
     * Last stored tip value; tryShowTip requires server time to exceed it by more than a day.
     */
    private long lastVipTipStamp = 0;

    /**
     * Window for the history count: 24 hours unless the star config gives another number of hours.
     */
    private long durationMillis = 86400000;
    private int maxCount = 100;

    /**
     * Earliest wall-clock time the next tip may be sent; handleMessage moves it 3 s past each
     * send.
     */
    private long lastDetectTime = 0;

    @Inject
    public VipDetector(Context context) {
        this.context = context;
    }

    /**
     * Records the uid even when detection is already running or the contact is excluded, so later
     * events and tips use the new contact.
     */
    public void start(long uid) {
        this.vipUid = uid;
        if (!running && !isExcluded()) {
            startDetection();
        }
    }

    /**
     * Only unregisters from the UI bus; a message already queued on the handler still reaches
     * handleMessage.
     */
    public void stop() {
        if (running) {
            unregisterBus();
            DxLog.logForObject(this, "VipDetector stop");
        }
    }

    private void unregisterBus() {
        running = false;
        uiBus.unregister(this);
    }

    /**
     * Counts only messages whose session uid is the watched contact; it does not try to show a
     * tip.
     */
    @Subscribe
    public void onReceiveNewMessages(NewMessagesEvent messages) {
        if (messages.messages == null) {
            return;
        }
        int newMessageNum = 0;
        for (ChatMessage message : messages.messages) {
            newMessageNum = message.getId().getUid() == vipUid ? newMessageNum + 1 : newMessageNum;
        }
        messageCount += newMessageNum;
    }

    /**
     * Direction 12 marks the tip built by sendVipTip. Any other direction counts as one message
     * and may trigger a tip. A returning tip with the expected text prefix records its sequence as
     * the last tip time, logs starTipOccur and stops detection.
     */
    @Subscribe
    public void onSendMessage(ItemHolder message) {
        if (12 != message.entry.getDirection()) {
            messageCount++;
            tryShowTip();
        } else {
            TextBody textBody = (TextBody) message.entry.getBody();
            if (textBody.getText() != null && textBody.getText().startsWith("为TA设置重要会话提醒")) {
                saveLastTipStamp(message.entry.getSequence());
                StatisticsTrackerProvider.getInstance().logEvent(getClass(), "starTipOccur");
                stop();
            }
        }
    }

    /**
     * Every condition must hold: more than maxCount messages, the current activity exactly
     * ChatActivity (a subclass fails the class equality), server time more than a day past the
     * last tip, and the contact not excluded. With maxCount 100, the 101st counted message is the
     * first that can trigger a tip.
     */
    private void tryShowTip() {
        if (messageCount > getMaxCount()
                && dxAppStateManager.getCurrentActivity() != null
                && dxAppStateManager.getCurrentActivity().getClass() == ChatActivity.class
                && appConfigController.getServerTime() > lastVipTipStamp + getDayMillis()
                && !isExcluded()) {

            // 延迟发送提醒
            handler.sendEmptyMessageDelayed(0, 800);
        }
    }

    /**
     * Stored under the contact uid in a preferences file named per logged-in user, so each account
     * keeps its own tip times.
     */
    private void saveLastTipStamp(long lastTipStamp) {
        this.lastVipTipStamp = lastTipStamp;
        PrefsUtils.apply(context.getSharedPreferences("viptips" + DxContext.getInstance().getUid(), Context.MODE_PRIVATE).edit().putLong(String.valueOf(vipUid), lastTipStamp));
    }

    /**
     * Builds a direction-12 chat message for the contact's session, with text that carries an
     * addstar link with the uid. onSendMessage recognises it by that direction and text prefix.
     */
    private void sendVipTip() {
        DxLog.logForObject(this, "VipDetector detected,stamp=" + appConfigController.getServerTime());
        ItemByTime message = new ItemByTime();
        message.entry = new ChatMessage();
        message.entry.setId(new ChatSession(vipUid, 0, 0, ChatType.chat, (short) 1));
        TextBody textBody = new TextBody();
        textBody.setText("为TA设置重要会话提醒, [请点击|chatapp://www.chat.example/dxrequest?action=addstar&uid=" + vipUid + "]");
        message.entry.setDirection(12);
        message.entry.setBody(textBody);
        backgroundBus.post(message);
    }

    @Subscribe
    public void onQueryHistoryMessagesCount(HistoryCountResult syncResponse) {
        // startDetection puts vipUid in TimeRange.start, and this reply carries it back in
        // timestamp, so replies for other contacts are ignored. The count replaces messageCount
        // rather than adding to it.
        if (syncResponse.timestamp == vipUid) {
            messageCount = syncResponse.count;
            DxLog.logForObject(this, "vip history messages count:" + syncResponse.count);
            tryShowTip();
        }
    }

    public void startDetection() {
        SharedPreferences preferences = context.getSharedPreferences("viptips" + DxContext.getInstance().getUid(), Context.MODE_PRIVATE);
        long lastTipStamp = preferences.getLong(String.valueOf(vipUid), 0);
        // A stamp older than one day of server time is deleted, and lastVipTipStamp keeps its
        // current value. Otherwise a stamp within 5 hours stops the start. For example, a stamp 10
        // hours old passes and becomes lastVipTipStamp, and tryShowTip then waits another 14
        // hours.
        if (lastTipStamp != 0 && lastTipStamp < appConfigController.getServerTime() - getDayMillis()) {
            // 过期，清理
            PrefsUtils.apply(preferences.edit().remove(String.valueOf(vipUid)));
        } else {
            if (appConfigController.getServerTime() - lastTipStamp < 3600 * 1000 * 5) {
                DxLog.logForObject(this, "not start,cause last vip tip is within 5 hour");
                return;
            }
            lastVipTipStamp = lastTipStamp;
        }
        JSONObject config = appConfigController.getStarConfig();
        if (config != null) {
            // duration is in hours, so the default 24 gives 86,400,000 ms.
            durationMillis = config.optInt("duration", 24) * 3600 * 1000;
            maxCount = config.optInt("count", 100);
        }
        running = true;
        uiBus.register(this);
        DxLog.logForObject(this, "VipDetector start,uid=" + vipUid + ",lastVipTipStamp=" + lastTipStamp);
        TimeRange timeRange = new TimeRange();
        timeRange.start = vipUid;
        // The posted range carries the uid in start and, in end, server time minus the window;
        // onQueryHistoryMessagesCount matches replies on that uid.
        timeRange.end = contactsController.getServerTime() - getDurationMillis();
        backgroundBus.post(timeRange);
    }

    private long getDayMillis() {
        return 86400000;
    }

    private long getDurationMillis() {
        return durationMillis;
    }

    /**
     * True when the uid equals DxContext's last session id or the roster reports the contact as
     * important.
     */
    public boolean isExcluded() {
        return vipUid == DxContext.getInstance().getLastSessionId() || contactsController.isRosterItemImportant(vipUid);
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Sends at most one tip per 3 s; a second queued message inside that window is dropped.
        // Returning true marks the message as handled.
        if (System.currentTimeMillis() > lastDetectTime) {
            sendVipTip();
            lastDetectTime = System.currentTimeMillis() + 3000;
        }
        return true;
    }
}

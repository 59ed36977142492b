/*
 * Tracks whether push notifications are paused. A pause stores the stop_push flag and the
 * stop_push_time end time in preferences and schedules RecoverAlarm for that time; a recover
 * clears both, cancels the alarm and sets RECOVER. The constructor replays the stored pair, so a
 * pause that is still running is rescheduled and one that has already ended is recovered at once.
 * State changes made through setState are posted on mainBus, and non-silent events also post
 * ConfigEntry items on eventBus.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

@Singleton
public class PauseNotifyController extends BaseController {

    private final RecoverAlarm recoverAlarm;
    private final PreferenceHelper prefs;

    @Inject
    private MessageController mDataController;

    /**
     * Starts as RECOVER and changes only in restorePauseState and setState.
     */
    private PauseNotifyState state = PauseNotifyState.RECOVER;

    @Inject
    protected PauseNotifyController(Context context, MainThreadEventBus eventBus,
                                    AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, eventBus, asyncEventBus, sdkManager);
        recoverAlarm = new RecoverAlarm(context);
        prefs = PreferenceHelper.getInstance(context);
        // Must run after recoverAlarm and prefs are assigned, since it reads both.
        restorePauseState();
    }

    private void restorePauseState() {
        // 恢复静默状态
        boolean pausePush = prefs.getBoolean("stop_push", false);
        DxLog.logMessage("PauseNotifyController", "init pausePush ： " + pausePush );
        if (pausePush) {
            // 恢复静默定时器
            long recoverTimeMillis = prefs.getLong("stop_push_time", 0);
            DxLog.logMessage("PauseNotifyController", "init recoverTimeMillis ： " + recoverTimeMillis + ", currentTimeMillis ： " + System.currentTimeMillis());
            // A missing stop_push_time reads as 0, which is always in the past, so that case
            // recovers at once through onRecoverNotify(null), which skips the ConfigEntry posts.
            if (System.currentTimeMillis() < recoverTimeMillis) {
                recoverAlarm.scheduleRecover(recoverTimeMillis);
                setState(PauseNotifyState.PAUSE);
            } else {
                // 到时间了,直接恢复
                onRecoverNotify(null);
            }
        } else {
            // Assigned directly rather than through setState, so nothing is posted when no pause
            // was stored.
            state = PauseNotifyState.RECOVER;
        }
    }

    /**
     * Cancels only when this RecoverAlarm's in-memory flag is set, whereas onRecoverNotify cancels
     * unconditionally.
     */
    public void cancelRecoverAlarm() {
        if (recoverAlarm.isScheduled()) {
            recoverAlarm.cancelRecover();
        }
    }

    @Subscribe
    public void onPauseNotify(PauseNotifyEvent event) {
        DxLog.logMessage("PauseNotifyController", "onPauseNotify " + System.currentTimeMillis() + ", time ： " + event.durationSeconds + ", startTime : " + event.startTime);
        long endTime;
        // startTime is treated as epoch milliseconds; for example, startTime 1,000,000 with
        // durationSeconds 60 gives endTime 1,060,000, and a zero or negative startTime counts from
        // now.
        if (event.startTime > 0) {
            endTime = event.startTime + (event.durationSeconds * 1000);
        }
        else {
            endTime = System.currentTimeMillis() + (event.durationSeconds * 1000);
        }
        // The pair is saved before the alarm and the state change, so a restart finds the same end
        // time that was scheduled.
        PreferenceHelper.apply(prefs.edit().putLong("stop_push_time", endTime));
        PreferenceHelper.apply(prefs.edit().putBoolean("stop_push", true));
        // 定时恢复
        recoverAlarm.scheduleRecover(endTime);
        setState(PauseNotifyState.PAUSE);
        if (event != null && !event.silent) {
            // Each entry uses key for the current uid and uid for the setting name:
            // repushWhenClosed false, stoppedBy 1, and StopPushTime set to the duration in
            // seconds.
            ConfigEntry configUpdateTime = new ConfigEntry();
            String key = String.valueOf(DxContext.getInstance().getUid());
            configUpdateTime.key = key;
            configUpdateTime.uid = "repushWhenClosed";
            configUpdateTime.value = "false";
            eventBus.post(configUpdateTime);

            ConfigEntry configEntry = new ConfigEntry();
            configEntry.key = key;
            configEntry.uid = "stoppedBy";
            configEntry.value = "1";
            eventBus.post(configEntry);

            ConfigEntry pullTime = new ConfigEntry();
            pullTime.key = key;
            pullTime.value = String.valueOf(event.durationSeconds);
            pullTime.uid = "StopPushTime";
            eventBus.post(pullTime);
        }
    }

    /**
     * Also called with null from restorePauseState. Prefs are cleared in one edit, and the alarm
     * is cancelled even when none was scheduled.
     */
    @Subscribe
    public void onRecoverNotify(RecoverNotifyEvent event) {
        DxLog.logMessage("PauseNotifyController","===============onRecoverNotify ========" );
        // 恢复静默
        PreferenceHelper.apply(prefs.edit().putBoolean("stop_push", false).remove("stop_push_time"));
        // 取消定时恢复
        recoverAlarm.cancelRecover();
        setState(PauseNotifyState.RECOVER);

        if (event != null && !event.silent) {
            ConfigEntry configUpdateTime = new ConfigEntry();
            String key = String.valueOf(DxContext.getInstance().getUid());
            configUpdateTime.key = key;
            configUpdateTime.uid = "repushWhenClosed";
            configUpdateTime.value = "false";
            eventBus.post(configUpdateTime);

            ConfigEntry configEntry = new ConfigEntry();
            configEntry.key = key;
            configEntry.uid = "stoppedBy";
            configEntry.value = "1";
            eventBus.post(configEntry);

            // Unlike the pause path, recovery resets StopPushTime to 0 and also posts StopPush 0.
            ConfigEntry pullTime = new ConfigEntry();
            pullTime.key = key;
            pullTime.value = "0";
            pullTime.uid = "StopPushTime";
            eventBus.post(pullTime);

            ConfigEntry entry = new ConfigEntry();
            entry.key = key;
            entry.value = "0";
            entry.uid = "StopPush";
            eventBus.post(entry);
        }
    }

    /**
     * Posts every time it is called, even when the state is unchanged.
     */
    public void setState(PauseNotifyState state) {
        this.state = state;
        mainBus.post(state);
    }

    @EventProducer
    public PauseNotifyState getPauseNotifyState() {
        return state;
    }
}

/*
 * Routes configuration traffic between event-bus subscribers and sdkManager, and keeps the
 * message-helper list and the notification pause state in step with it. Writes arrive as
 * ConfigEntry or ConfigEntryList events through setConfig and setConfigList: three Navigate flags
 * are stored in local preferences, message-helper changes go to MsgHelperStore, and every other
 * key is saved through sdkManager. sdkManager reports back through the ConfigListener callbacks,
 * which turn results into ConfigUpdateResult or ConfigListResult events on mainBus. onCode, after
 * a config query, loads the helper store and restores any unexpired stop-push period, while
 * onEvent applies pause or recover commands carried as JSON in a DataMessage.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Guice creates one instance per injector, and that instance is what the constructor registers
 * with sdkManager to receive the ConfigListener callbacks.
 */
@Singleton
public class ConfigController extends BaseController implements ConfigListener {

    private final RecoverAlarm notifyHelper;
    /**
     * Holds the uid-to-vcard-type map of message-helper contacts plus its visibility flag and
     * stamp; the helper queries below delegate to it.
     */
    private final MsgHelperStore msgHelper;
    /**
     * Field-injected, so Guice sets it only after the constructor returns; it is read in onCode
     * and onEvent, not in the constructor.
     */
    @Inject
    private PauseNotifyController mPauseNotifyController;

    /**
     * Registers this object as sdkManager's config listener, then builds MsgHelperStore on the
     * inherited preferences; the store is not loaded here but in onCode or on the first
     * isMsgHelperEnabled call.
     */
    @Inject
    public ConfigController(final Context context, final MainThreadEventBus uiBus, final AsyncEventBus backgroundBus,
                            final SdkManager sdkManager) {
        super(context, uiBus, backgroundBus, sdkManager);
        sdkManager.setConfigListener(this);
        this.msgHelper = new MsgHelperStore(sdkManager, preferences);
        this.notifyHelper = new RecoverAlarm(context);
    }

    /**
     * Delegates to sdkManager.isTopDialog; the helper map held by msgHelper is not consulted.
     */
    public boolean isUidInHelperList(final String uid) {
        return this.sdkManager.isTopDialog(uid);
    }

    /**
     * Converts the numeric uid to its decimal string and asks sdkManager.isNotifyEnabled.
     */
    public boolean isHelperUidLong(long uid) {
        return this.sdkManager.isNotifyEnabled(String.valueOf(uid));
    }

    /**
     * Loads the helper store on the first call; the result is always true because ensureLoaded
     * returns true unconditionally.
     */
    public boolean isMsgHelperEnabled() {
        return msgHelper.ensureLoaded();
    }

    /**
     * Looks up the decimal form of uid in the helper map, which starts empty, so it reports false
     * until the store has been loaded or reloaded.
     */
    public boolean isHelperContact(long uid) {
        return msgHelper.containsUid(String.valueOf(uid));
    }

    public boolean isPauseEnabled() {
        return false;
    }

    /**
     * When isDisabled is true the flag is stored and the stamp is left as is; otherwise visibility
     * is turned off and stamp recorded, after which isVisibleAt reports true again for any later
     * time, e.g. stamp 1000 and time 1001.
     */
    public void setPauseState(boolean isDisabled, long stamp) {
        msgHelper.setVisible(isDisabled);
        if (isDisabled) {
            return;
        }
        setPauseStamp(stamp);
    }

    public void setPauseStamp(long stamp) {
        msgHelper.setStamp(stamp);
    }

    /**
     * True only when the given stamp is strictly later than the stored one; an equal value counts
     * as not expired.
     */
    public boolean isStampExpired(long stamp) {
        return msgHelper.isAfterStamp(stamp);
    }

    /**
     * Has a side effect: a time later than the stored stamp switches visibility back on and
     * persists it.
     */
    public boolean isVisibleAt(long time) {
        return msgHelper.shouldShow(time);
    }

    /**
     * A missing key reads as "true", and any stored value other than "true" in some letter case
     * reads as disabled; the two getters below follow the same rule.
     */
    public boolean isNavigateMsgEnabled() {
        return preferences.getString("NavigateMsg", "true").equalsIgnoreCase("true");
    }

    public boolean isNavigateWifiEnabled() {
        return preferences.getString("NavigateWifi", "true").equalsIgnoreCase("true");
    }

    public boolean isNavigateScreenCaptureEnabled() {
        return preferences.getString("NavigateScreenCapture", "true").equalsIgnoreCase("true");
    }

    /**
     * Returns a new list of helper uids whose vcard type equals vcardType; it is empty if none
     * match or the store is not loaded.
     */
    public List<Long> getUidsByVcardType(final int vcardType) {
        return msgHelper.getUidsByType(vcardType);
    }

    /**
     * The three Navigate keys are stored locally and get an immediate SUCCESS result. DXMSGHELPER
     * updates the helper list. Any other key goes to sdkManager, and its result arrives later
     * through onInfo.
     */
    @Subscribe
    public void setConfig(final ConfigEntry entry) {
        // entry.value is stored as given, so a value such as "yes" later reads as disabled.
        if ("NavigateMsg".equals(entry.key)) {
            PrefsUtils.apply(preferences.edit().putString("NavigateMsg", entry.value));
            final ConfigUpdateResult newEvent = new ConfigUpdateResult();
            newEvent.resultCode = ResultStatus.SUCCESS;
            newEvent.key = entry.key;
            newEvent.value = entry.value;
            newEvent.uid = entry.uid;
            mainBus.post(newEvent);
        } else if ("NavigateWifi".equals(entry.key)) {
            PrefsUtils.apply(preferences.edit().putString("NavigateWifi", entry.value));
            final ConfigUpdateResult newEvent = new ConfigUpdateResult();
            newEvent.resultCode = ResultStatus.SUCCESS;
            newEvent.key = entry.key;
            newEvent.value = entry.value;
            newEvent.uid = entry.uid;
            mainBus.post(newEvent);
        } else if ("NavigateScreenCapture".equals(entry.key)) {
            PrefsUtils.apply(preferences.edit().putString("NavigateScreenCapture", entry.value));
            final ConfigUpdateResult newEvent = new ConfigUpdateResult();
            newEvent.resultCode = ResultStatus.SUCCESS;
            newEvent.key = entry.key;
            newEvent.value = entry.value;
            newEvent.uid = entry.uid;
            mainBus.post(newEvent);
        } else if ("DXMSGHELPER".equals(entry.key)) {
            // No result event is posted on this path; a value of "false" removes entry.uid from
            // the helper list, any other value adds it with entry.vcardType, and the saves go
            // through sdkManager.saveItem.
            msgHelper.updateMsgHelper(entry.uid, entry.vcardType, entry.value);
        } else {
            // entry.uid becomes the item's tag.
            final ConfigItem newEntry = new ConfigItem();
            newEntry.name = entry.key;
            newEntry.value = entry.value;
            newEntry.tag = entry.uid;
            this.sdkManager.saveItem(newEntry);
        }
    }

    @Subscribe
    public void setConfigList(final ConfigEntryList newList) {
        // A null or empty list is ignored.
        if (newList.configs != null && newList.configs.size() > 0) {
            // Only the first item's name decides the route: if it is DXMSGHELPER, the whole list,
            // including any differently named items, is handled as helper changes.
            if ("DXMSGHELPER".equals(newList.configs.get(0).name)) {
                msgHelper.applyConfigs(newList.configs);
            } else {
                this.sdkManager.saveItems(newList.configs);
            }
        }
    }

    @Override
    public void onInfo(final int result, final String name, final String uid, final String value) {
        final ConfigUpdateResult event = new ConfigUpdateResult();
        // Zero means success and every nonzero result becomes ERROR; only success posts
        // ConfigChangedEvent.
        if (result == 0) {
            event.resultCode = ResultStatus.SUCCESS;
            event.key = name;
            event.uid = uid;
            event.value = value;
            ConfigChangedEvent stateEvent = new ConfigChangedEvent();
            eventBus.post(stateEvent);
            // A successful helper save also forces the helper visible and rebuilds the map from
            // sdkManager's stored list.
            if ("DXMSGHELPER".equals(name)) {
                msgHelper.setVisible(true);
                msgHelper.reloadList();
            }
        } else {
            event.key = name;
            event.uid = uid;
            event.value = value;
            event.resultCode = ResultStatus.ERROR;
        }
        // Posted on both branches, echoing name, uid and value.
        mainBus.post(event);
    }

    @Override
    public void onListLoaded(final int result, final ArrayList<ConfigItem> entries) {
        final ConfigListResult event = new ConfigListResult();
        if (result == 0) {
            event.status = ResultStatus.SUCCESS;
            event.configs = entries;

            final ConfigChangedEvent stateEvent = new ConfigChangedEvent();
            eventBus.post(stateEvent);
            // The map is rebuilt only when the loaded list is exactly one DXMSGHELPER item; lists
            // of other sizes leave it untouched.
            if (entries != null && entries.size() == 1 && TextUtils.equals(entries.get(0).name, "DXMSGHELPER")) {
                msgHelper.reloadList();
            }
        } else {
            // The entries are passed on even on error.
            event.configs = entries;
            event.status = ResultStatus.ERROR;
        }
        mainBus.post(event);
    }

    @Override
    public void onCode(final int code) {
        DxLog.logMessage("ConfigController","onQueryConfigResult result : " + code);
        // Nonzero codes are only logged.
        if (code == 0) {
            // The store is loaded before ConfigQueryDone is posted.
            msgHelper.load();
            mainBus.post(new ConfigQueryDone());
            // time is a duration in seconds and startTime a millisecond timestamp, since the check
            // below multiplies time by 1000 before adding.
            final long time = sdkManager.getStopPushTime();
            final long startTime = sdkManager.getStopPush();
            DxLog.logMessage("ConfigController","onQueryConfigResult startTime : " + startTime + ", currentTimeMillis : " + System.currentTimeMillis() + ", time : " + time);
            DxLog.logMessage("ConfigController","onQueryConfigResult  mPauseNotifyController :" + mPauseNotifyController.getPauseNotifyState());
            DxLog.logMessage("ConfigController","onQueryConfigResult localTime : " + PreferenceHelper.getInstance(context).getLong("stop_push_time", 0L) + ", isLocalPause : " + PreferenceHelper.getInstance(context).getBoolean("stop_push", false));
            // A zero duration posts a silent recover.
            if (time == 0) {
                postPauseEvent(true);
            } else if (startTime != 0) {
                // Example: startTime 1,000,000 and time 60 give an end of 1,060,000 ms; at or
                // after that instant the pause is recovered, and before it the pause is re-posted
                // with its original start and duration.
                if (startTime + time * 1000 <= System.currentTimeMillis()) {
                    DxLog.logMessage("ConfigController","onQueryConfigResult time has expired  ");
                    postPauseEvent(true);
                } else {
                    DxLog.logMessage("ConfigController","onQueryConfigResult time need to set  ");
                    final PauseNotifyEvent event = new PauseNotifyEvent();
                    event.startTime = startTime;
                    event.durationSeconds = time;
                    event.silent = true;
                    eventBus.post(event);
                }
            } else {
                // A nonzero duration with a zero start posts nothing.
                DxLog.logMessage("ConfigController","onQueryConfigResult start time is invalid!!! ");
            }
        }
    }

    /**
     * Both callers pass true, so the recover event is always silent.
     */
    private void postPauseEvent(boolean closedPause) {
        final RecoverNotifyEvent event = new RecoverNotifyEvent();
        event.silent = closedPause;
        eventBus.post(event);
    }

    @Override
    public void onEvent(DataMessage dataMessage) {
        // Null data is ignored.
        if (dataMessage.data != null) {
            // The bytes are decoded with the platform default charset.
            final String cmd = new String(dataMessage.data);
            DxLog.logForObject(this, "onRecvMessage json : " + cmd);
            try {
                // Invalid JSON or a missing time, cts or type field throws and is swallowed by the
                // catch below, so nothing is posted.
                final JSONObject event = new JSONObject(cmd);
                int time = event.getInt("time");
                // cts is parsed but only logged.
                Long startTime = event.getLong("cts");
                int type = event.getInt("type");
                if (type == 2) {     // 接收到消息免打扰数据
                    DxLog.logForObject(this, "onRecvMessage time : " + time + ", startTime : " + startTime + ", currentTimeMillis : s" + System.currentTimeMillis());
                    if (time == 0) {
                        // Recovering is skipped when the pause controller already reports RECOVER,
                        // which avoids posting a second recover event.
                        if (mPauseNotifyController.getPauseNotifyState() != PauseNotifyState.RECOVER) {
                            final RecoverNotifyEvent unPauseEvent = new RecoverNotifyEvent();
                            unPauseEvent.silent = true;
                            eventBus.post(unPauseEvent);
                        }
                    } else {
                        // Unlike in onCode, the pause event gets no start time here, only the
                        // duration in seconds.
                        final PauseNotifyEvent pauseEvent = new PauseNotifyEvent();
                        pauseEvent.durationSeconds = time;
                        pauseEvent.silent = true;
                        eventBus.post(pauseEvent);
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

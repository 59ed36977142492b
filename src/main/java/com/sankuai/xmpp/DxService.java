package com.sankuai.xmpp;

import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import roboguice.service.RoboService;

import com.sankuai.xmpp.utils.DxLog;

import unnamed.AppConfigController;
import unnamed.AsyncEventBus;
import unnamed.BaseController;
import unnamed.CalendarEventHandler;
import unnamed.BizRosterManager;
import unnamed.CollectManager;
import unnamed.ConferenceRoomService;
import unnamed.ConfigController;
import unnamed.ConnectState;
import unnamed.DynamicPasswordController;
import unnamed.Subscribe;
import unnamed.GroupSpaceController;
import unnamed.LoginController;
import unnamed.AccountController;
import unnamed.LoginEvent;
import unnamed.MainThreadEventBus;
import unnamed.MicroAppConfigManager;
import unnamed.MobileSettingsManager;
import unnamed.MenuController;
import unnamed.MucController;
import unnamed.OrgCacheManager;
import unnamed.RecentChatController;
import unnamed.RosterController;
import unnamed.ScanService;
import unnamed.ScheduleDetailHandler;
import unnamed.SearchService;
import unnamed.StatService;
import unnamed.StateMessage;
import unnamed.SubscriptionService;
import unnamed.VcardManager;
import unnamed.WorkReportController;

/**
 * Keeps the IM client's login alive in the background. DxApplication starts it with the action
 * "com.sankuai.xmpp.sdk.login" when a user id and token are stored: the client then logs in with
 * them through the LoginController. The action "com.sankuai.xmpp.sdk.stop" stops it.
 */
public class DxService extends RoboService {
    public static final String ACTION_LOGIN = "com.sankuai.xmpp.sdk.login";
    public static final String ACTION_STOP = "com.sankuai.xmpp.sdk.stop";

    @Inject
    private AsyncEventBus backgroundBus;
    /**
     * Injected so that the controller exists, and listens on the bus, before the login is posted.
     */
    @Inject
    private LoginController loginController;
    /**
     * Answers the login, register and password screens' account requests.
     */
    @Inject
    private AccountController accountController;

    /**
     * The controllers that answer the screens' requests on the buses: injected here so that each
     * exists, and listens, from the start, and told each time a login succeeds.
     */
    @Inject
    private MainThreadEventBus mainBus;
    @Inject
    private RosterController rosterController;
    @Inject
    private MucController mucController;
    @Inject
    private VcardManager vcardManager;
    @Inject
    private SubscriptionService subscriptionService;
    @Inject
    private MenuController menuController;
    @Inject
    private OrgCacheManager orgCacheManager;
    @Inject
    private BizRosterManager bizRosterManager;
    @Inject
    private GroupSpaceController groupSpaceController;
    @Inject
    private ConfigController configController;
    @Inject
    private RecentChatController recentChatController;
    @Inject
    private MobileSettingsManager mobileSettingsManager;
    @Inject
    private AppConfigController appConfigController;
    @Inject
    private MicroAppConfigManager microAppConfigManager;
    @Inject
    private DynamicPasswordController dynamicPasswordController;
    @Inject
    private SearchService searchService;
    @Inject
    private CollectManager collectManager;
    @Inject
    private StatService statService;
    @Inject
    private ScanService scanService;
    @Inject
    private WorkReportController workReportController;
    @Inject
    private ConferenceRoomService conferenceRoomService;
    @Inject
    private ScheduleDetailHandler scheduleDetailHandler;
    @Inject
    private CalendarEventHandler calendarEventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainBus.register(this);
    }

    @Override
    public void onDestroy() {
        mainBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The LoginController posts the connection state on the main bus; on a successful login every
     * controller starts its own loading.
     */
    @Subscribe
    public void onStateChanged(StateMessage state) {
        if (state.getConnectState() != ConnectState.AUTHENTICATE_SUCCESS) {
            return;
        }
        BaseController[] controllers = {rosterController, mucController, vcardManager,
                subscriptionService, orgCacheManager, bizRosterManager, groupSpaceController,
                configController, recentChatController, mobileSettingsManager, appConfigController,
                microAppConfigManager, dynamicPasswordController, menuController};
        for (BaseController controller : controllers) {
            controller.onAuthenticateSuccess();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent != null ? intent.getAction() : null;
        DxLog.logForObject(this, "onStartCommand action=" + action);
        if (ACTION_LOGIN.equals(action)) {
            DxContext dxContext = DxContext.getInstance();
            if (dxContext.hasCredentials()) {
                LoginEvent event = new LoginEvent();
                event.uid = dxContext.getUid();
                event.account = dxContext.getToken();
                backgroundBus.post(event);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

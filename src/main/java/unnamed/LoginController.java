/*
 * Handles login and logout commands from the event bus, binds the account into the shared context,
 * session and SDK, and, as the SDK's connection listener, turns its callbacks into StateMessage
 * posts on the main bus. Each StateMessage.setConnectState call also stores that message as the
 * shared settings, which stateProvider hands to new subscribers and which onDisconnected reads
 * back to choose its report. Authentication failure and kick off write action_kick_off=action_quit
 * to preferences and queue an account clear. The "alh" timer started in onLogin is ended with a
 * reason/net map in onDisconnected or onLoginResult.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.HashMap;

/**
 * 管理登陆,绑定用户等操作
 * 
 * <pre>
 * 1.监测网络变化,提供当前网络类型与状态
 * 2.提供登录方法,服务端返回登录结果
 * 3.接收服务返回的Kick off事件,并把事件传递到Activity（main）
 * 4.接收logoff事件,传递到前台Activity(main)
 * 5.绑定用户名
 * </pre>
 */
@Singleton
public class LoginController extends BaseController implements ConnectionStateListener {

    /**
     * Set by onLogin before bindAccount runs.
     */
    private String accountName;

    /**
     * 保存最用的uid
     */
    private long uid;

    /**
     * 网络管理器
     */
    private NetStatusMonitor netMonitor;

    /**
     * Holds the constructor's context; the failure callbacks use it to reach shared preferences.
     */
    private Context context2;

    /**
     * 清除当前登录账号
     */
    Handler clearHandler = new Handler(new Handler.Callback() {
        // Logout runs when the queued message is handled, after the callback that queued it has
        // returned; returning true marks the message consumed.
        @Override
        public boolean handleMessage(Message message) {
            DxContext.getInstance().logout();
            DxLog.logForObject(LoginController.this, "cleared DxAccount");
            return true;
        }
    });

    /**
     * 向订阅者提供当前连接状态
     */
    Object stateProvider = new Object() {
        // Returns whatever StateMessage last had setConnectState called, so a subscriber
        // registering late still gets the current state.
        @Provide
        public StateMessage getState() {
            DxLog.logForObject(this,
                    "NetWorkStateNotify==Produce" + DxContext.getInstance().getSettings().toString());
            return DxContext.getInstance().getSettings();
        }
    };

    @Inject
    private MicroAppConfigManager mMicroAppsController;

    @Inject
    private PauseNotifyController mPauseNotifyController;


    /**
     * Builds the NetStatusMonitor, which registers its broadcast receivers on the context, and
     * sets this controller as the SDK's connection listener so the callbacks below reach it.
     */
    @Inject
    public LoginController(Context context, MainThreadEventBus mainEventBus,
            AsyncEventBus backgroundEventBus, SdkManager imClientManager) {
        super(context, mainEventBus, backgroundEventBus, imClientManager);
        this.netMonitor = new NetStatusMonitor(context, this, mainEventBus);
        mainEventBus.register(stateProvider);
        imClientManager.setConnectionListener(this);
        context2 = context;
    }

    @Subscribe
    public void testLogin(TestLoginEvent event) {
        DxLog.logForObject(this,
                "testLogin getLoginUid ： " + DxContext.getInstance().getUid());
        // 登录uid为0的时候 不进行处理
        if (sdkManager == null || sdkManager.getLoginSdk() == null || DxContext.getInstance().getUid() == 0) {
            return;
        }
        DxLog.logForObject(this, "when back to front , test login");
        // The current connection is dropped first, and only then is the SDK asked to reconnect.
        sdkManager.getLoginSdk().disconnect();
        sdkManager.getLoginSdk().reconnectIfNeeded();
    }

    /**
     * event method for login command.
     */
    @Subscribe
    public void onLogin(final LoginEvent event) {
        // The timer key is the uid as a string; onLoginResult and onDisconnected end it with the
        // same "alh" tag.
        SdkManager.startTiming("alh", String.valueOf(event.uid));
        accountName = event.account;
        bindAccount(event.uid, accountName, event.remember);
    }

    /**
     * Stores the uid used later for the vcard request and the timer key, then fills the shared
     * context and session before the SDK is given the endpoint, database and bound account.
     */
    public void bindAccount(final long id, String account, boolean remember) {
        this.uid = id;
        DxContext.getInstance().login(id, account);
        SessionInfo.getInstance().setUserId(id);
        SessionInfo.getInstance().setChannel(account);
        sdkManager.getLoginSdk().setEndpoint(
                DxContext.getInstance().getExtraInfo());
        // the account's message stores open before its IM login answers
        sdkManager.upgradeDatabase(null, id);
        sdkManager.getLoginSdk().onBound(id, account,
                DxContext.getInstance().getSecondaryId());

        // remember picks saveUid; otherwise only setCurrentUid receives the id.
        if (remember) {
            sdkManager.saveUid(id);
        } else {
            sdkManager.setCurrentUid(id);
        }
    }

    @Override
    public void onConnecting() {
        DxLog.logForObject(this, "onConnecting");
        StateMessage notify = new StateMessage();
        notify.setConnectState(ConnectState.CONNECTING);
        mainBus.post(notify);
    }

    /**
     * Flips on every disconnect that arrives while the stored state is CONNECTING: the first such
     * disconnect posts what=0 and sets true, the second posts what=1 and sets false, and so on.
     */
    private boolean reconnecting = false;

    @Override
    public void onDisconnected() {
        DxLog.logForObject(this, "onDisconnected");
        StateMessage notify = new StateMessage();

        // Reads the state stored by the last setConnectState, for example from onConnecting, so a
        // drop during a connect attempt is still reported as CONNECTING.
        if (DxContext.getInstance().getSettings().getConnectState() == ConnectState.CONNECTING) {
            // 每次断开时在0和1之间切换what
            if (reconnecting) {
                notify.what = 1;
                reconnecting = reconnecting ? false : true;
            } else {
                notify.what = 0;
                reconnecting = reconnecting ? false : true;
            }
            notify.setConnectState(ConnectState.CONNECTING);
        } else {
            // Outside a connect attempt, no network gives NET_DISABLE with net 0, while a live
            // network gives DISCONNECTED with the current network type.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                notify.setConnectState(ConnectState.NET_DISABLE);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("net", 0); // 无网络
                // reason is boxed as a Short here but as an Integer in onLoginResult, so readers
                // of this map must accept both.
                map.put("reason", (short) 1);
                SdkManager.endTiming("alh", String.valueOf(DxContext.getInstance().getUid()), map);
            } else {
                notify.setConnectState(ConnectState.DISCONNECTED);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("reason", (short) 1);
                map.put("net", NetworkMonitor.getNetworkType(DxContext.getInstance().getContext()));
                SdkManager.endTiming("alh", String.valueOf(DxContext.getInstance().getUid()), map);
            }
        }
        mainBus.post(notify);
    }

    @Override
    public void onLoginResult(int resCode, int cropId) {
        DxLog.logForObject(this, "onLoginResult==" + resCode);
        StateMessage notify = new StateMessage();
        // Only resCode 0 counts as success.
        if (resCode == 0) {
            DxLog.logForObject(this, "" + ConnectState.AUTHENTICATE_SUCCESS.toString());
            // 设置已认证
            DxContext.getInstance().setAuthenticated(true);
            // A changed crop id on success rebinds through onBoundCorp when nonzero and unbinds
            // through onUnboundCorp when zero.
            if (DxContext.getInstance().getAccountType() != cropId) {// 当前Login授权的crop和之前认证的crop id不同
                // Example: stored account type 0 and cropId 5 rebinds to 5, while stored 5 and
                // cropId 0 unbinds and sets the cid to 0; the crop key passed on is null.
                if (cropId != 0) {
                    DxLog
                            .logForObject(
                                    this,
                                    "may unbind a crop before, bind to a new crop:"
                                            + DxContext.getInstance().getAccountType()
                                            + "-->"
                                            + cropId);
                    onBoundCorp(cropId, null);
                } else {
                    onUnboundCorp(cropId, null);
                }

            }

            // Success is posted only after any corp rebind above has updated the cid and sent its
            // events.
            notify.setConnectState(ConnectState.AUTHENTICATE_SUCCESS);
            mainBus.post(notify);

            // The user's own vcard is fetched again only when no secondary id is known.
            if (DxContext.getInstance().getSecondaryId() == null) {
                // 重新拉取一次用户自己的信息
                eventBus.post(new VcardId(uid,
                        VcardType.UTYPE));
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("reason", resCode); // 0 = 成功
            map.put("net", NetworkMonitor.getNetworkType(DxContext.getInstance().getContext()));
            SdkManager.endTiming("alh", String.valueOf(uid), map);
        } else if (resCode == 19 || resCode == 20 || resCode == 24 || resCode == 1000
                || resCode == 7 || resCode == 15 || resCode == 21 || resCode == 22 || resCode == 17) {
            // Only the nine listed codes fail authentication; 1000, 19 and 20 get a specific kind,
            // and the rest keep no_care, so for example code 7 posts AUTHENTICATE_FAIL with a null
            // fail message. Any other nonzero code posts nothing and leaves the timer running.
            notify.setConnectState(ConnectState.AUTHENTICATE_FAIL);
            if (resCode == 1000) {
                notify.failKinds = FailKind.account_disabled;
            } else if (resCode == 19) {
                notify.failKinds = FailKind.invalid_authzid;
            } else if (resCode == 20) {
                notify.failKinds = FailKind.credentials_expired;
            }

            PreferenceHelper.apply(PreferenceHelper.getPreferences(context2).edit().putString("action_kick_off", "action_quit"));
            mainBus.post(notify);

            // 退出登录
            clearHandler.sendEmptyMessage(0);
            // Failure timing records the raw result code as the reason.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("reason", resCode);
            map.put("net", NetworkMonitor.getNetworkType(DxContext.getInstance().getContext()));
            SdkManager.endTiming("alh", String.valueOf(uid), map);
        }
    }

    /**
     * Posts ONKICK_OFF with bind_conflicted, queues the account clear, then writes the same quit
     * marker used for authentication failure.
     */
    @Override
    public void onKickoff(int resCode) {
        DxLog.logForObject(this, "onKickoff==" + resCode);
        StateMessage notify = new StateMessage();
        notify.setConnectState(ConnectState.ONKICK_OFF);
        notify.failKinds = FailKind.bind_conflicted;
        DxLog.logForObject(this, ConnectState.ONKICK_OFF.toString());
        mainBus.post(notify);
        // 退出登录
        clearHandler.sendEmptyMessage(0);
        PreferenceHelper.apply(PreferenceHelper.getPreferences(context2).edit().putString("action_kick_off", "action_quit"));
    }

    /**
     * The result is passed on as what, 1 for true and 0 for false; unlike the kick off path, the
     * account is not cleared here.
     */
    @Override
    public void onLogoff(boolean result) {
        DxLog.logForObject(this, "onLogoff==" + result);
        StateMessage notify = new StateMessage();
        notify.setConnectState(ConnectState.LOG_OFF);
        notify.what = result ? 1 : 0;
        DxLog.logForObject(this, ConnectState.LOG_OFF.toString());
        mainBus.post(notify);
        PreferenceHelper.apply(PreferenceHelper.getPreferences(context2).edit().putString("action_kick_off", "action_quit"));
    }

    /**
     * Updates the cid, then posts the same event type on both buses so background and main-thread
     * subscribers are each told; the crop key is not used.
     */
    @Override
    public void onBoundCorp(int cropId, String cropKey) {
        DxContext.getInstance().updateCid(cropId);
        eventBus.post(new CorpBindEvent());
        mainBus.post(new CorpBindEvent());
    }

    /**
     * The cid is always set to 0, whatever cropId is passed.
     */
    @Override
    public void onUnboundCorp(int cropId, String text) {
        DxContext.getInstance().updateCid(0);
        eventBus.post(new CorpUnbindEvent());
        mainBus.post(new CorpUnbindEvent());
    }

    /**
     * Both branches reconnect; clearAccount first logs the account out and afterwards posts
     * LogoutEvent.
     */
    @Subscribe
    public void onLoginOut(LoginOutEvent event) {
        if(event.clearAccount) {
            DxContext.getInstance().logout();
            sdkManager.connect();
            mainBus.post(new LogoutEvent());
        } else {
            sdkManager.connect();
        }
    }


}

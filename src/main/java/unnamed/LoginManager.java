/*
 * Drives a client's login connection: it keeps a numeric status in an AtomicInteger, asks the
 * LoginLink to connect, reconnect or log off, and turns link events (connecting, connected,
 * disconnected, login result, kick, logoff, ping) into status changes followed by calls to
 * registered ConnectionListener objects. Listeners live in two maps, protocol listeners and
 * others, and most events reach the protocol map first; incoming packets go to every listener
 * whose protocol set holds the packet's id, plus the internal LoginProtoHandler for a fixed id
 * set. Work is posted to HighPriorityWorker, LowPriorityWorker, ProtoWorker and TaskScheduler. The
 * last good server address, corp ids and clock offset persist in Prefs, keyed by environment or
 * uid. login must run before testLogin or the network-change task will act, because both check
 * loginReady.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginManager {
    LoginSDK context = null;
    ProviderSettings serverInfo = null;
    LoginLink connection = null;
    private LoginProtoHandler protocolHandler = null;
    private RequestRegistry kickHandler = null;
    /**
     * Connection state shared by all workers: onConnecting sets 1, onConnected sets 2, a login
     * success sets 4, a disconnect sets 5, a login failure sets 6, a kick sets 7, a logoff sets 8,
     * and 0 is set when a login restarts from 6, 7 or 8; 3, like 4, makes login and onConnected
     * refuse to start a new attempt.
     */
    AtomicInteger status = new AtomicInteger(0);
    /**
     * Set true by login and false after the session-ending login failures; testLogin and
     * NetChangeNotifyTask do nothing while it is false.
     */
    boolean loginReady = false;
    /**
     * Last network type seen by onNetChange; 0 means no network, which NetChangeNotifyTask treats
     * as a cue to close the link.
     */
    int netType = 0;
    private int retryBase = 1;
    private long loginTime = 0L;
    private long lastPingTime = 0L;
    /**
     * Offset added to local time by toServerTime, loaded from Prefs at construction and refined by
     * onQrySrvTimestampRes.
     */
    private long timeDelta = 0L;
    /**
     * Smallest accepted half round trip of a time sync in ms; 0 means no sample yet, and
     * onSysTimeChange resets it so the next sample becomes the baseline unconditionally.
     */
    private long minDelay = 0L;
    /**
     * Index into the retry schedule of getRetryInterval; incremented after each scheduled retry
     * and reset to 0 on login success or a session-ending failure.
     */
    int retryCount = 0;
    /**
     * Consecutive time-sync replies with an unusable delay, feeding getRetryDelay.
     */
    private int invalidDelayCount = 0;
    /**
     * Non-protocol listeners mapped to the protocol ids they receive through dispatchProto.
     */
    private HashMap<ConnectionListener, HashSet<Integer>> callbackMap = new HashMap();
    /**
     * Protocol listeners, notified before those in callbackMap in every event loop that visits
     * both maps.
     */
    private HashMap<ConnectionListener, HashSet<Integer>> protoCallbackMap = new HashMap();
    /**
     * Ids routed to LoginProtoHandler in dispatchProto, filled once by registerProtoIds.
     */
    private HashSet<Integer> serverProtoIds = new HashSet();
    /**
     * Hourly repeating time-sync task, created only on the first successful login so that repeated
     * logins don't stack repeating copies.
     */
    private TimeSyncTask heartbeatTask = null;
    private EnvConfig config;
    /**
     * Debounce flag for onNetChange: cleared when a NetChangeNotifyTask is queued and set again
     * when that task runs; guarded by netChangeLock, which is static and so shared by every
     * LoginManager.
     */
    boolean netNotifyReady = true;
    static Object netChangeLock = new Object();
    /**
     * Waits for connectivity before running testLoginTask: it polls every 500 ms and gives up once
     * 5 s have passed since its first poll, so about ten checks are made.
     */
    private final Runnable netCheckTask = new Runnable() {
        // 0 means no wait is in progress; it is reset on success or timeout so the next testLogin
        // starts a fresh 5 s window.
        private long startTime = 0L;

        public void run() {
            if (this.startTime == 0L) {
                this.startTime = System.currentTimeMillis();
            }

            if (NetworkMonitor.isConnected(LoginManager.this.context.getContext())) {
                this.startTime = 0L;
                LoginManager.this.testLoginTask.run();
            } else if (System.currentTimeMillis() - this.startTime >= 5000L) {
                this.startTime = 0L;
                ProtoLog.error("testLogin, checkNetTask ,5s no net, finish test login");
            } else {
                HighPriorityWorker.getInstance().postDelayed(this, 500);
            }

        }
    };
    /**
     * Reconnects unless the status forbids it; in status 4 it only reconnects when the link
     * reports missed pings, which testLogin gives time to appear by sending a normal ping 5.5 s
     * earlier.
     */
    final Runnable testLoginTask = new Runnable() {
        public void run() {
            int stat =status.get();
            ProtoLog.error("testLogin, testLoginTask ,current status = " + stat );
            if (shouldReconnect(stat)) {
                if (stat == 4) {
                    if (connection.getPingMissCount() <= 0) {
                        ProtoLog.info("LoginMgr.testLogin, status==LOGINED and no time out ping");
                        return;
                    }

                    // Restarts the ping timer and marks status 5 before the link is closed and
                    // reconnected.
                    connection.startPingTimer();
                    setStatus(5);
                }

                // Closing before reconnecting makes the new link start fresh, using the last saved
                // address for this environment when the default provider address is in use.
                useLastLoginIp();
                connection.close();
                connection.reconnect(true);
                setLastPingTime(0L);
            }

        }
    };

    /**
     * serverInfo and the connection must exist before setEnvType, which sets the provider on
     * serverInfo and may start a DNS test that holds this manager.
     */
    public LoginManager(LoginSDK context, int netType, EnvType type) {
        this.context = context;
        this.serverInfo = new ProviderSettings();
        this.connection = new LoginLink(this);
        this.protocolHandler = new LoginProtoHandler(this);
        this.kickHandler = new RequestRegistry(this);
        this.netType = netType;
        this.setEnvType(type);
        this.registerProtoIds();
        this.timeDelta = Prefs.getPrefs().getLong("LAST_DELTA_TIME", 0L);
    }

    /**
     * Replaces any previous protocol set for the callback in whichever map isProto selects; a
     * callback registered in both maps gets each event twice.
     */
    public void registerCallback(ConnectionListener callback, HashSet<Integer> protocols, boolean isProto) {
        if (isProto) {
            if (this.protoCallbackMap.containsKey(callback)) {
                this.protoCallbackMap.remove(callback);
            }

            this.protoCallbackMap.put(callback, protocols);
        } else {
            if (this.callbackMap.containsKey(callback)) {
                this.callbackMap.remove(callback);
            }

            ProtoLog.info("LoginMgr.register:SDKManager register callback");
            this.callbackMap.put(callback, protocols);
        }

    }

    private void setLoginReady(boolean ready) {
        synchronized (this) {
            this.loginReady = ready;
        }
    }

    /**
     * Records the change at once but defers the reaction: the first change posts a
     * NetChangeNotifyTask 5 s later and clears netNotifyReady, so further changes inside that
     * window only update netType and the task acts on the latest value.
     */
    public void onNetChange() {

        int net = NetworkMonitor.getNetworkType(this.getContext().getContext());
        synchronized (netChangeLock) {
            if (this.netNotifyReady) {
                NetChangeNotifyTask task = new NetChangeNotifyTask(this);
                HighPriorityWorker.getInstance().postDelayed(task, 5000);
                this.netNotifyReady = false;
            }

            ProtoLog.info("LoginMgr.notifyNetChange,oldnet/net=" + this.netType + "/" + net);

        }
        // Reports 'ne' when a network appears after none, 'ns' when a network is present and one
        // was present before, and 'nd' when the network is lost.
        HashMap<String, Object> args = new HashMap();
        if (net != 0 && this.netType == 0) {
            args.put("net", net);
            TimingTracker.recordEvent("ne", args);
        } else if (net != 0) {
            args.put("net", net);
            TimingTracker.recordEvent("ns", args);
        } else {
            TimingTracker.recordEvent("nd");
        }

        this.netType = net;
    }

    /**
     * A wall-clock change invalidates the stored offset, so a new sync is sent and minDelay is
     * cleared so that its reply is accepted as the new baseline.
     */
    public void onSysTimeChange() {
        ProtoLog.info("LoginMgr.notifySysTimeChange,time:" + System.currentTimeMillis());
        this.sendTimeSync();
        this.minDelay = 0L;
    }

    /**
     * The session's corp id is only updated for the current uid, but the value is persisted under
     * the given uid either way.
     */
    public void setCorpId(long uid, int cid) {
        ProtoLog.info("setCorpID uid: " + uid + " cid: " + cid);
        if (uid == LoginSession.getInstance().getUid()) {
            LoginSession.getInstance().setCorpId(cid);
        } else {
            ProtoLog.error("current SDK uid and uid is not equal.");
        }

        Prefs.apply(Prefs.getPrefs().edit().putInt("CORP_ID_KEY_" + uid, cid));
    }

    public void setServerAddress(String providerName, short providerType) {
        synchronized (this) {
            this.serverInfo.providerName = providerName;
            this.serverInfo.providerType = providerType;
        }
    }

    /**
     * Starts a DnsTestTask against the environment's configured host and port; the synchronous
     * flag only picks the high-priority worker, and only when no login IP is saved for the
     * environment, otherwise the test runs on the low-priority worker.
     */
    public void testLbs(boolean synchronous) {
        DnsTestTask task = new DnsTestTask(this, this.config.getDxlHost(), this.config.getDxlPort(), true);
        String lastip = Prefs.getPrefs().getString("DX_SDK_LOGIN_IP_" + this.config.getEnvType(), "");
        ProtoLog.info("LoginMgr.testLbs, wait=" + synchronous + ", dns=" + this.config.getDxlHost() + ",dns_port=" + this.config.getDxlPort());
        if (synchronous && (lastip == null || TextUtils.isEmpty(lastip))) {
            ProtoLog.info("LoginMgr.testLbs, wait=" + synchronous + ", lastIp=" + (lastip == null ? 0 : lastip));
            HighPriorityWorker.getInstance().post(task);
        } else {

            LowPriorityWorker.getInstance().post(task);
        }

    }

    public void sendServerQuery() {
        HttpDnsTestTask task = new HttpDnsTestTask(this.config.getApiHost());
        TaskScheduler.getInstance().post(task);
    }

    /**
     * With a network, status 4 first sends a normal ping and checks 5.5 s later whether pings were
     * missed, while other allowed statuses reconnect at once; without a network, netCheckTask
     * waits up to 5 s for one.
     */
    public void testLogin() {
        if (!this.loginReady) {
            ProtoLog.error("LoginMgr.testLogin, login not ready");
        } else {

            ProtoLog.info("LoginMgr.testLogin");
            int stat = this.status.get();
            if (this.shouldReconnect(stat)) {

                if (NetworkMonitor.isConnected(this.context.getContext())) {
                    ProtoLog.info("testLogin ,has net");
                    if (stat == 4) {
                        this.pauseConnection();
                        HighPriorityWorker.getInstance().postDelayed(this.testLoginTask, 5500);
                    } else {
                        HighPriorityWorker.getInstance().post(this.testLoginTask);
                    }
                } else {
                    HighPriorityWorker.getInstance().postDelayed(this.netCheckTask, 500);
                }
            }
        }
    }

    /**
     * Returns false for statuses 6, 7 and 8, which need an explicit login, and for 3; every other
     * value allows a reconnect.
     */
    private boolean shouldReconnect(int stat) {
        boolean should = true;
        if (stat != 7 && stat != 8 && stat != 6) {
            if(stat == 3){
                ProtoLog.info("LoginMgr.testLogin, status==" + "LOGINING");
                should = false;
            }
        } else {
            ProtoLog.info("LoginMgr.testLogin, cant reconnect, mStatus=" + stat);
            should = false;
        }

        return should;
    }

    public void onStop() {
    }

    /**
     * Drops the address that just failed from IpPool; if the pool is then empty a fresh DNS test
     * runs on the low-priority worker, otherwise the next pooled address becomes the server
     * address.
     */
    public void retryWithIpCache() {
        ProtoWorker.getInstance().post(new Runnable() {
            public void run() {
                IpPool.getInstance().removeAddr(LoginManager.this.serverInfo.providerName, LoginManager.this.serverInfo.providerType);
                if (IpPool.getInstance().size() < 1) {
                    LoginManager.this.testLbs(false);
                } else {
                    LoginManager.this.restoreServerCache();
                }

            }
        });
    }

    /**
     * The current address stays unchanged when the pool returns null.
     */
    void restoreServerCache() {
        Pair<String, Short> cache = IpPool.getInstance().getAddr();
        if (cache != null) {
            this.setServerAddress(cache.first, cache.second);
        }
    }

    /**
     * True when either the uid or the imei differs from the session; TextUtils.equals treats two
     * nulls as equal.
     */
    public boolean isUserChanged(long uid, String imei) {
        return uid != LoginSession.getInstance().getUid() || !TextUtils.equals(imei, LoginSession.getInstance().getImei());
    }

    /**
     * loginReady is set right after posting, before the posted attempt runs; isReconnect bypasses
     * the check that refuses to start while status is 3 or 4.
     */
    public void login(final boolean isReconnect) {
        HighPriorityWorker.getInstance().post(new Runnable() {
            public void run() {
                int stat = LoginManager.this.status.get();
                if (isReconnect || stat != 3 && stat != 4) {
                    // Statuses 6, 7 and 8 are reset to 0 so that shouldReconnect, onDisconnected
                    // and NetChangeNotifyTask allow reconnects again.
                    if (stat == 7 || stat == 8 || stat == 6) {
                        LoginManager.this.setStatus(0);
                    }

                    LoginManager.this.useLastLoginIp();
                    LoginManager.this.connection.close();
                    LoginManager.this.connection.reconnect(true);
                    LoginManager.this.setLastPingTime(0L);
                } else {
                    ProtoLog.error("LoginMgr.login, status==" + "LOGINING" + ", status=" + stat);
                }

            }
        });
        this.setLoginReady(true);
    }

    /**
     * Retry path used by scheduleRetry: it follows the same status rules as login without the
     * isReconnect override, and it keeps the current server address instead of reloading the saved
     * one.
     */
    final void doLogin() {
        int stat = this.status.get();
        if (stat != 3 && stat != 4) {
            if (stat == 7 || stat == 8 || stat == 6) {
                this.setStatus(0);
            }

            this.connection.close();
            this.connection.reconnect(true);
            this.setLastPingTime(0L);
        } else {
            ProtoLog.error("LoginMgr.login, status==" + "LOGINING" + ", status=" + stat);
        }

    }

    /**
     * Only when the current address is still the provider's default host and port does this swap
     * in the last address that logged in successfully for that environment; an address set any
     * other way is kept.
     */
    final void useLastLoginIp() {
        String lastip;
        int lastport;
        if (this.serverInfo.providerName.equals(this.serverInfo.provider.getHost()) && this.serverInfo.providerType == this.serverInfo.provider.getPort()) {
            EnvType type = this.serverInfo.provider.getEnvType();
            lastip = Prefs.getPrefs().getString("DX_SDK_LOGIN_IP_" + type, "");
            lastport = Prefs.getPrefs().getInt("DX_SDK_LOGIN_PORT_" + type, 0);
            // Nothing is saved before a first successful login, and onLoginRes clears the pair
            // after 12 hours, so an empty string or port 0 keeps the default address.
            if (lastip != null && !TextUtils.isEmpty(lastip) && lastport != 0) {
                this.setServerAddress(lastip, (short) lastport);
            }
        } else {
            ProtoLog.info("LoginMgr.useLastLoginIP, finish test lvs");
        }

    }

    /**
     * The delay is read from retryCount when scheduling, and the count is incremented only after
     * doLogin runs. Example: the first failure after a success waits 2000 ms, the second 5000 ms,
     * and from the eighth on 300000 ms.
     */
    public void scheduleRetry() {
        ProtoWorker.getInstance().postDelayed(new Runnable() {
            public void run() {
                LoginManager.this.doLogin();
                synchronized (LoginManager.this) {
                    ++LoginManager.this.retryCount;
                }

            }
        }, (long) this.getRetryInterval());
    }

    public boolean logoff() {
        return this.logoffInternal();
    }

    /**
     * When the link is not connected, the logoff is completed locally through onLogoff(false) and
     * reported as success; otherwise the result is whatever sendLogOff returns.
     */
    private boolean logoffInternal() {
        boolean ret;
        if (!this.connection.isConnected()) {
            ProtoLog.info("LoginSDK.logoff, not connected yet.");
            this.onLogoff(false);
            ret = true;
        } else {
            ret = this.connection.sendLogOff();
        }

        return ret;
    }

    public void sendPacket(byte[] data) {
        this.sendBytes(data);
    }

    /**
     * Every outgoing packet, time syncs included, goes through a SendBytesTask queued on the
     * high-priority worker alongside the login work posted there.
     */
    private void sendBytes(byte[] data) {
        SendBytesTask task = new SendBytesTask(this, data);
        HighPriorityWorker.getInstance().post(task);
    }

    void setCookie(String cookie) {
        LoginSession.getInstance().setAndroidId(cookie);
    }

    /**
     * Adds the stored offset; example: with timeDelta 3900, a local stamp of 1000 maps to server
     * time 4900.
     */
    public long toServerTime(long stamp) {
        return this.timeDelta + stamp;
    }

    public void setLastDeviceData(String lastDeviceData) {
        LoginSession.getInstance().setSessionId(lastDeviceData);
    }

    public int getStatus() {
        return this.status.get();
    }

    public void setStatus(int s) {
        ProtoLog.info("LoginMgr.setStatus, old/new=" + this.status.get() + "/" + s);
        this.status.set(s);
    }

    /**
     * Persists the environment's name and, except for ENV_DEVELOP, starts a DNS test and a server
     * query right away.
     */
    public void setEnvType(EnvType type) {
        ConfigManager.getInstance().setConfig(type);
        ProtoLog.info("LoginMgr.setTestMode,type = " + type);
        this.config = EnvFactory.getEnv();
        this.serverInfo.setProvider(this.config);
        Prefs.apply(Prefs.getPrefs().edit().putString("env_type", this.config.getEnvType().toString()));
        if (this.config != null && this.config.getEnvType() != EnvType.ENV_DEVELOP) {
            this.testLbs(true);
            this.sendServerQuery();
        }

    }

    public EnvType getEnvType() {
        return ConfigManager.getInstance().getConfig();
    }

    public int getNetType() {
        return this.netType;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public void setLastPingTime(long t) {
        synchronized (this) {
            this.lastPingTime = t;
        }
    }

    public long getLastPingTime() {
        return this.lastPingTime;
    }

    public LoginSDK getContext() {
        return this.context;
    }

    public ProviderSettings getServerInfo() {
        return this.serverInfo;
    }

    public LoginLink getConnection() {
        return this.connection;
    }

    public LoginProtoHandler getProtocolHandler() {
        return this.protocolHandler;
    }

    /**
     * Sends the session's uid, port, imei and android id with this app's package name as a
     * ClientInfoRequest; called once per successful login.
     */
    private void sendClientInfo() {
        String pkgName = this.context.getContext().getPackageName();
        ClientInfoRequest request = new ClientInfoRequest(LoginSession.getInstance().getUid(), LoginSession.getInstance().getPort(), LoginSession.getInstance().getImei(), LoginSession.getInstance().getAndroidId(), pkgName);
        TaskScheduler.getInstance().post(request);
    }

    /**
     * Ignored while status is 3 or 4; otherwise it marks status 2, posts a LoginTask for the
     * session uid, then tells protocol listeners before the rest.
     */
    public void onConnected() {
        int stat = this.status.get();
        ProtoLog.info("LoginMgr.onConnected, status=" + stat);
        if (stat != 4 && stat != 3) {
            this.setStatus(2);
            this.setLastPingTime(0L);
            long uid = LoginSession.getInstance().getUid();
            LoginTask task = new LoginTask(this, uid);
            HighPriorityWorker.getInstance().post(task);
            Iterator iterator = this.protoCallbackMap.keySet().iterator();

            Object callback;
            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onConnected();
                }
            }

            iterator = this.callbackMap.keySet().iterator();

            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onConnected();
                }
            }
        } else {
            ProtoLog.error("LoginMgr.onConnected, invalid status=" + stat);
        }

    }

    /**
     * Status 1 is set whatever the previous status was.
     */
    public void onConnecting() {
        ProtoLog.info("LoginMgr.onConnecting, status=" + this.status.get());
        this.setStatus(1);
        Iterator iterator = this.protoCallbackMap.keySet().iterator();

        Object callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onConnecting();
            }
        }

        iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onConnecting();
            }
        }

    }

    /**
     * Unless status is 6, 7 or 8, the link is marked 5 and reconnected when a network is present;
     * without one, NetChangeNotifyTask reconnects once the network returns. Listeners are notified
     * in every case.
     */
    public void onDisconnected() {
        int stat = this.status.get();
        ProtoLog.info("LoginMgr.onDisconnected, status=" + stat);
        if (stat != 7 && stat != 8 && stat != 6) {
            this.setStatus(5);

            boolean hasNetWork = NetworkMonitor.isConnected(this.context.getContext());
            ProtoLog.info("LoginMgr,onDisconnected,hasNetwork=" + hasNetWork);
            if (hasNetWork) {
                this.connection.reconnect(false);
            }
        }

        this.setLastPingTime(0L);
        Iterator iterator = this.protoCallbackMap.keySet().iterator();

        Object callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onDisconnected();
            }
        }

        iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onDisconnected();
            }
        }

    }

    /**
     * Only non-protocol listeners hear about corp id changes.
     */
    public void notifyCidChange(long uid, int lastRefCid, int refCid) {
        Iterator<ConnectionListener> iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            ConnectionListener callback = iterator.next();
            if (callback != null) {
                callback.onCidChange(uid, lastRefCid, refCid);
            }
        }

    }

    /**
     * Handles the server's login reply: the corp id is reconciled first for every result, then
     * success starts the session, and a failure either schedules a retry or ends the session.
     */
    public void onLoginRes(int rescode, long uid, String ver, String cookie, String lastDeviceData) {
        ProtoLog.info("LoginMgr.onLoginRes, res=" + rescode + ", uid=" + uid + ", cookie=" + cookie + ", ip=" + this.serverInfo.providerName + ", port=" + this.serverInfo.providerType + ",lastDeviceData = " + lastDeviceData);
        // The corp id parsed from lastDeviceData is compared with the one persisted for this uid,
        // which defaults to 0; on a difference, listeners get the old session corp id and the new
        // one before it is stored.
        int cid = LoginSession.getInstance().parseCid(lastDeviceData);
        if(cid != Prefs.getPrefs().getInt("CORP_ID_KEY_" + uid, 0)) {
            this.notifyCidChange(uid, LoginSession.getInstance().getCorpId(), cid);
            setCorpId(uid, cid);
        }

        int net = NetworkMonitor.getNetworkType(this.getContext().getContext());
        String sid = TimingTracker.getUserId();
        HashMap<String, Object> args = new HashMap();
        args.put("net", net);
        args.put("reason", rescode);
        TimingTracker.endTiming("lgsess", sid, args);
        // Success path: store the session, sync the clock now and again after 1 and 3 minutes,
        // then persist the address that worked.
        if (rescode == 0) {
            LoginSession.getInstance().setUid(uid);
            LoginSession.getInstance().setImei(cookie);
            LoginSession.getInstance().setToken(ver);
            LoginSession.getInstance().setExtra(lastDeviceData);
            this.connection.resetLogin();
            this.sendTimeSync();
            LowPriorityWorker.getInstance().postDelayed(new TimeSyncTask(this, 60000, false), 60000);
            LowPriorityWorker.getInstance().postDelayed(new TimeSyncTask(this, 180000, false), 180000);
            // One-shot syncs are posted on every login, but the hourly repeating one only once per
            // manager.
            if (this.heartbeatTask == null) {
                this.heartbeatTask = new TimeSyncTask(this, 3600000, true);
                LowPriorityWorker.getInstance().postDelayed(this.heartbeatTask, 3600000);
            }
            this.setStatus(4);
            this.loginTime = System.currentTimeMillis();
            this.sendClientInfo();
            synchronized (this) {
                this.retryCount = 0;
            }

            String lastip;
            int lastport;
            // While IpPool is serving fallback addresses and this address came from it, a
            // background DNS test starts instead of saving the address as the last good one.
            if (IpPool.getInstance().isFallback() && IpPool.getInstance().containsAddr(this.serverInfo.providerName, this.serverInfo.providerType)) {
                this.testLbs(false);
            } else {
                lastip = Prefs.getPrefs().getString("DX_SDK_LOGIN_IP_" + this.config.getEnvType(), "");
                lastport = Prefs.getPrefs().getInt("DX_SDK_LOGIN_PORT_" + this.config.getEnvType(), 0);
                // The address and success time are written only when the address changed, so the
                // success time records when this address was first saved, not the latest login.
                if (!lastip.equalsIgnoreCase(this.serverInfo.providerName) || lastport != this.serverInfo.providerType) {

                    Prefs.apply(Prefs.getPrefs().edit().putString("DX_SDK_LOGIN_IP_" + this.config.getEnvType(), this.serverInfo.providerName));
                    Prefs.apply(Prefs.getPrefs().edit().putInt("DX_SDK_LOGIN_PORT_" + this.config.getEnvType(), this.serverInfo.providerType));
                    Prefs.apply(Prefs.getPrefs().edit().putLong("LOGIN_SUCC_TIME_" + this.config.getEnvType(), System.currentTimeMillis()));
                }
            }

            long lastLoginSuccTime = Prefs.getPrefs().getLong("LOGIN_SUCC_TIME_" + this.config.getEnvType(), 0L);
            // Twelve hours (43,200,000 ms) after that time the saved address is cleared and a new
            // DNS test runs; example: an address saved at time T and reused for every login is
            // cleared by the first login after T plus 12 h.
            if (lastLoginSuccTime != 0L && System.currentTimeMillis() - lastLoginSuccTime > 43200000L) {
                Prefs.apply(Prefs.getPrefs().edit().putString("DX_SDK_LOGIN_IP_" + this.config.getEnvType(), ""));
                Prefs.apply(Prefs.getPrefs().edit().putInt("DX_SDK_LOGIN_PORT_" + this.config.getEnvType(), 0));
                this.testLbs(false);
            }

            HashMap<String, Object> _args = new HashMap();
            _args.put("sessionId", sid);
            _args.put("cid", cid);
            _args.put("uid", uid);
            _args.put("net", net);
            TimingTracker.endTiming("lgss", sid, _args);
        } else {
            this.setStatus(6);
            this.connection.resetLogin();

            HashMap<String, Object> errorArgs = new HashMap();
            errorArgs.put("sessionId", sid);
            errorArgs.put("net", net);
            errorArgs.put("reason", rescode);
            TimingTracker.recordEvent("lger", errorArgs);
            TimingTracker.cancelTiming("lgss", sid);
            // Codes 2 and 14 also drop the current address from the pool before retrying; 25, 26,
            // 28 and any code not named here just retry. These retry branches return before
            // listeners are notified.
            if (rescode != 2 && rescode != 14) {
                if (rescode != 25 && rescode != 26 && rescode != 28) {
                    if (rescode != 19 && rescode != 20 && rescode != 24 && rescode != 1000 && rescode != 7 && rescode != 15 && rescode != 21 && rescode != 22 && rescode != 17) {
                        this.scheduleRetry();
                        return;
                    } else {
                        // The codes listed above end the session: it is reset, the retry count
                        // cleared and loginReady turned off, so testLogin and network changes stop
                        // reconnecting until login is called again; only these failures reach
                        // listeners.
                        LoginSession.getInstance().reset();
                        synchronized (this) {
                            this.retryCount = 0;
                        }

                        this.setLoginReady(false);
                    }
                } else {
                    this.scheduleRetry();
                    return;
                }
            } else {
                this.retryWithIpCache();
                this.scheduleRetry();
                return;
            }
        }

        Iterator iterator;
        Object callback;
        // Reached on success and on the session-ending failures, with protocol listeners first.
        if (this.protoCallbackMap != null && !this.protoCallbackMap.isEmpty()) {
            iterator = this.protoCallbackMap.keySet().iterator();

            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onLoginRes(rescode, uid, cid, cookie, lastDeviceData);
                }
            }
        }

        if (this.callbackMap != null && !this.callbackMap.isEmpty()) {
            iterator = this.callbackMap.keySet().iterator();

            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onLoginRes(rescode, uid, cid, cookie, lastDeviceData);
                }
            }
        } else {
            ProtoLog.info("LoginMgr.onLoginRes, mCallbacksMap = null, res=" + rescode + ", uid=" + uid + ", cookie=" + cookie + ", ip=" + this.serverInfo.providerName + ", port=" + this.serverInfo.providerType);
        }

    }

    /**
     * Listeners are told before the logout timer starts, the status becomes 8 and the session is
     * reset.
     */
    public void onLogoff(boolean initiative) {
        ProtoLog.info("LoginMgr.onLogoff, send=" + initiative);

        Iterator iterator = this.protoCallbackMap.keySet().iterator();

        Object callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onLogoff(initiative);
            }
        }

        iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onLogoff(initiative);
            }
        }

        this.connection.startLogoutTimer();
        this.setStatus(8);
        LoginSession.getInstance().reset();
    }

    /**
     * The reply's round trip is measured from this local time in onQrySrvTimestampRes.
     */
    final void sendTimeSync() {
        TimeSyncRequest packet = new TimeSyncRequest();
        packet.localTime = System.currentTimeMillis();
        this.sendBytes(packet.marshall());
    }

    /**
     * Pending requests are cleared and the session reset before listeners are called; status 7
     * then blocks automatic reconnects until login is called.
     */
    public void onKick(long uid, int reason) {
        ProtoLog.info("LoginMgr.onKick, uid=" + uid + ", reason=" + reason);
        this.kickHandler.clearPending();
        this.setStatus(7);
        LoginSession.getInstance().reset();
        Iterator iterator = this.protoCallbackMap.keySet().iterator();

        Object callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onKickoff(uid, reason);
            }
        }

        iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                ((ConnectionListener) callback).onKickoff(uid, reason);
            }
        }

    }

    /**
     * Each ping stores the server timestamp as the last ping time and restarts both ping timers.
     */
    public void onPing(long uid, long timestamp) {
        ProtoLog.info("LoginMgr.onPing");
        this.setLastPingTime(timestamp);
        this.connection.startFastPingTimer();
        this.connection.startPingTimer();
    }

    /**
     * Estimates the one-way delay as half the round trip and keeps the offset from the fastest
     * samples. Example: sent at local 1000, answered at 1200 with server 5000, gives delay 100 and
     * timeDelta 5000 - 1000 - 100 = 3900.
     */
    public void onQrySrvTimestampRes(long local, long server) {
        long delay = (System.currentTimeMillis() - local) / 2L;
        // A delay of 0 or of at least 5 s is rejected, and the sync is re-sent after
        // getRetryDelay.
        if (delay > 0L && delay < 5000L) {
            this.invalidDelayCount = 0;
            ProtoLog.info("LoginMgr.onQrySrvTimestampRes, delay=" + delay + ", lastDeltaT=" + this.timeDelta + ", last=" + this.minDelay + ", lstamp=" + local + ", sstamp=" + server);
            if (this.minDelay != 0L) {
                // A sample more than 100 ms faster replaces the baseline; one within 100 ms is
                // averaged with it (minDelay 300 and delay 350 give 325); a slower one leaves
                // timeDelta unchanged, though it is still saved.
                if (100L + delay < this.minDelay) {
                    this.timeDelta = server - local - delay;
                    this.minDelay = delay;
                } else if (delay >= this.minDelay - 100L && delay <= this.minDelay + 100L) {
                    long newdelay = (delay + this.minDelay) / 2L;
                    this.timeDelta = server - local - newdelay;
                    this.minDelay = newdelay;
                }
            } else {
                this.timeDelta = server - local - delay;
                this.minDelay = delay;
            }

            this.saveDeltaTime(this.timeDelta, this.minDelay);
        } else {
            ++this.invalidDelayCount;
            HighPriorityWorker.getInstance().postDelayed(new Runnable() {
                public void run() {
                    LoginManager.this.sendTimeSync();
                }
            }, this.getRetryDelay(this.invalidDelayCount));
            ProtoLog.error("LoginMgr.onQrySrvTimestampRes, delay is invalid, dalay=" + delay);
        }

    }

    /**
     * Only the offset is persisted; it is what the constructor reloads.
     */
    private void saveDeltaTime(long deltaT, long delay) {
        Prefs.apply(Prefs.getPrefs().edit().putLong("LAST_DELTA_TIME", deltaT));
    }

    /**
     * The link is enabled only on rescode 0 with a nonzero encrypt flag; the connected task starts
     * in every case.
     */
    public void onExchangeRes(int rescode, byte encrypt) {
        ProtoLog.info("LoginMgr.onExchangeRes, rescode=" + rescode + ", isencrypt=" + encrypt);
        if (rescode == 0 && encrypt != 0) {
            this.connection.setLinkEnabled(true);
        }

        this.connection.startConnectedTask();
    }

    /**
     * Ids handled by LoginProtoHandler in addition to any listener registered for them.
     */
    private void registerProtoIds() {
        this.serverProtoIds.add(196613);
        this.serverProtoIds.add(196610);
        this.serverProtoIds.add(196708);
        this.serverProtoIds.add(196611);
        this.serverProtoIds.add(196621);
        this.serverProtoIds.add(196620);
        this.serverProtoIds.add(196710);
        this.serverProtoIds.add(196711);
        this.serverProtoIds.add(196623);
        this.serverProtoIds.add(52494436);
        this.serverProtoIds.add(52494437);
    }

    /**
     * Delivers the packet to every listener in either map whose set holds the id, and to
     * LoginProtoHandler for ids in serverProtoIds; matching doesn't stop at the first hit. An
     * unclaimed packet is reported as 'msgerr' with the uid and its Base64 text, or null when
     * bytes is null.
     */
    public void dispatchProto(long uid, int protocolId, byte[] bytes) {
        boolean find = false;
        Iterator iterator = this.protoCallbackMap.keySet().iterator();

        Object callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {

                HashSet protocols = this.protoCallbackMap.get(callback);
                if (protocols != null && protocols.contains(protocolId)) {
                    find = true;
                    ((ConnectionListener) callback).onProto(protocolId, bytes);
                }
            }
        }

        iterator = this.callbackMap.keySet().iterator();

        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                HashSet protocols = this.callbackMap.get(callback);
                if (protocols != null && protocols.contains(protocolId)) {
                    find = true;
                    ((ConnectionListener) callback).onProto(protocolId, bytes);
                }
            }
        }

        if (this.serverProtoIds.contains(protocolId)) {
            find = true;
            this.getProtocolHandler().onProto(uid, protocolId, bytes);
        }

        if (!find) {
            String packet = bytes == null ? null : new String(Base64.encode(bytes.clone(), Base64.NO_WRAP));
            HashMap<String, Object> args = new HashMap();
            args.put("uid", LoginSession.getInstance().getUid());
            args.put("packet", packet);
            TimingTracker.recordEvent("msgerr", args);
        }

    }

    /**
     * Maps retryCount to a delay in ms: 0 gives 2000, 3 gives 15000, and 7 or more gives 300000.
     */
    private int getRetryInterval() {
        int[] intervals = new int[]{2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000};
        return this.retryCount <= 7 ? intervals[this.retryCount] : 300000;
    }

    /**
     * Counts up to 2 wait 500 ms, 3 and 4 wait 5000, 5 to 9 wait 10000, and 10 or more wait 60000.
     */
    private int getRetryDelay(int count) {

        int result = 500;
        if (count > 2 && count < 5) {
            result = 5000;
        } else if (count >= 5 && count < 10) {
            result = 10000;
        } else if (count >= 10) {
            result = 60000;
        }

        return result;
    }

    /**
     * Switches between fast and normal ping modes; testLogin uses the normal ping to probe a link
     * in status 4.
     */
    public void resumeConnection() {
        this.connection.sendFastPing();
    }

    public void pauseConnection() {
        this.connection.sendNormalPing();
    }

    /**
     * Ignored unless uid matches the session; listeners are notified before the new corp id is
     * stored.
     */
    public void onBindCorp(long uid, int cid, String corpName) {
        ProtoLog.info("onBindCorp uid: " + uid + "  newCorpCid: " + cid + " cname: " + corpName);
        if (uid != LoginSession.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
        } else {
            Iterator iterator = this.protoCallbackMap.keySet().iterator();

            Object callback;
            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onBoundCorp(uid, cid, corpName);
                }
            }

            iterator = this.callbackMap.keySet().iterator();

            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onBoundCorp(uid, cid, corpName);
                }
            }

            this.setCorpId(uid, cid);
        }

    }

    /**
     * Stores lastCid before notifying listeners and 0 afterwards, so the persisted corp id ends at
     * 0.
     */
    public void onUnbindCorp(long uid, int lastCid, String corpName) {
        ProtoLog.info("onUnbindCorp uid: " + uid + " lastCorpCid: " + lastCid + " cname: " + corpName);
        if (uid != LoginSession.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
        } else {
            this.setCorpId(uid, lastCid);
            Iterator iterator = this.protoCallbackMap.keySet().iterator();

            Object callback;
            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onUnboundCorp(uid, lastCid, corpName);
                }
            }

            iterator = this.callbackMap.keySet().iterator();

            while (iterator.hasNext()) {
                callback = iterator.next();
                if (callback != null) {
                    ((ConnectionListener) callback).onUnboundCorp(uid, lastCid, corpName);
                }
            }

            this.setCorpId(uid, 0);
        }

    }
}

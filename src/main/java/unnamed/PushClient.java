package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.mtmp.ConnectionConfiguration;
import com.sankuai.mtmp.ConnectionListener;
import com.sankuai.mtmp.PushConnection;

import java.util.HashMap;
import java.util.Map;

public class PushClient {
    private static PushClient instance;
    PushState state = PushState.netDisabledState;
    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private ServerConfig serverConfig;
    private PushConnection connection;
    private KeepAliveManager keepAliveManager;
    private SessionTracker sessionTracker;
    private PushNetworkMonitor networkMonitor;
    private boolean started;
    public Logger logger;
    RegistrationStore registrationStore;
    PullScheduler pullScheduler;


    public PushClient(final Context context) {
        this.context = context;
        logger = Logger.getInstance(context);
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        serverConfig = ServerConfig.getInstance(context);
        registrationStore = RegistrationStore.getInstance(context);
        keepAliveManager = new KeepAliveManager(context, this);
        sessionTracker = new SessionTracker(logger);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        networkMonitor = new PushNetworkMonitor(context, tm, wm, this);

        pullScheduler = PullScheduler.getInstance(context, logger);
    }

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void start() {
        if (!started) {
            logger.info("PUSH", "[start]");
            initState();
            started = true;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        if (started) {
            logger.info("PUSH", "[stop]");
            started = false;
            postCleanup();
        }
    }

    private void initState() {
        if (PushHttpClient.getNetworkType(context) != 0) {
            setState(PushState.connectingState);
            postConnect();
        } else {
            setState(PushState.netDisabledState);
        }
    }

    public void setState(PushState state) {
        this.state = state;
        SessionCache.setStatus(state.getName());
        logger.debug("PUSH", "[state]" + state.getName());
    }

    public void postConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushClient.this.connect();
            }
        });
    }

    public void postCleanup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushClient.this.cleanup();
            }
        });
    }

    final void cleanup() {
        keepAliveManager.stop();
        networkMonitor.stop();
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection = null;
        }
    }

    public void postRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state.onEvent(PushClient.this, ConnectionEvent.RETRY);
            }
        }, serverConfig.getRetryDelay(registrationStore.getRetryCount()));
    }

    public void postEvent(final ConnectionEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state.onEvent(PushClient.this, event);
            }
        });
    }

    final void connect() {
        registrationStore.setRetryCount(registrationStore.getRetryCount() + 1);
        logger.info("PUSH", "reconnect count: " + registrationStore.getRetryCount());
        if (registrationStore.getRetryCount() % 5 == 0) {
            registrationStore.clearRegistration();
        }
        logger.info("PUSH", "connect");
        RegistrationResult result = registerOrLoad();
        if (result == null) {
            logger.debug("PUSH", "regist fail");
            postEvent(ConnectionEvent.DISREGISTED);
        } else {
            ConnectionConfiguration config = new ConnectionConfiguration(result.getServer().getHost(), Integer.parseInt(result.getServer().getPort()), serverConfig.getServiceName(), ClientInfo.build());
            connection = new PushConnection(config);
            connection.addConnectionListener(listener);
            connection.addPacketHandler(keepAliveManager.packetHandler, new PacketPredicate());
            connection.addPacketHandler(new PushMessageHandler(context, this), new MessageMatcher());
            connection.addPacketHandler(new AppQueryHandler(context, this), new AppQueryMatcher());
            connection.addPacketHandler(new ReportHandler(), new ReportMatcher());
            connection.addPacketHandler(new StatusHandler(networkMonitor), new StatusMatcher());
            connection.addPacketHandler(new AppListHandler(context, this), new AppListMatcher());
            connection.addPacketHandler(new TagResultHandler(context), new TagResultMatcher());
            connection.addPacketHandler(new AliasResultHandler(context), new AliasResultMatcher());
            connection.addPacketHandler(new KeepAliveHandler(networkMonitor), new AckMatcher());

            try {
                connection.connect();
                postEvent(ConnectionEvent.CONNECTED);
                keepAliveManager.start();
                sessionTracker.setConnection(connection);
                keepAliveManager.setConnection(connection);
                sessionTracker.start();
                networkMonitor.start();
                registrationStore.setRetryCount(0);
            } catch (Exception e) {
                logger.error("PUSH", "connect error");
                logger.debug("PUSH", Log.getStackTraceString(e));
                postEvent(ConnectionEvent.DISCONNECTED);
            }
        }
    }

    public void resetKeepAlive() {
        keepAliveManager.reset();
    }

    private RegistrationResult registerOrLoad() {
        RegistrationResult result = registrationStore.getRegistration();
        if (result == null) {
            logger.info("PUSH", "[registForPush]net");
            result = registerWithServer();
        } else {
            logger.info("PUSH", "[registForPush]local");
            long lasttime = SessionCache.getLong("last_regist_time", 0);
            // refresh the stored registration in the background once it is older than three days
            if (System.currentTimeMillis() - lasttime > 259200000L) {
                new Thread() {
                    @Override
                    public void run() {
                        registerWithServer();
                    }
                }.start();
            }
        }
        if (result != null) {
            logger.info("PUSH", "[registForPush]success, token:" + result.getToken());
            pullScheduler.setAppId(result.getToken());
        }
        return result;
    }

    final RegistrationResult registerWithServer() {
        RegistrationResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "2.0");
        params.put("did", registrationStore.getDeviceId());
        params.put("aid", registrationStore.getAndroidId());
        params.put("mac", registrationStore.getMac());
        params.put("token", registrationStore.getToken());
        String url = serverConfig.getRegisterUrl();
        String resp = PushHttpClient.httpPost(context, url, params, "ua");
        if (TextUtils.isEmpty(resp)) {
            logger.error("PUSH", "[registForPush]no result");
        } else {
            try {
                result = RegistrationResult.parse(resp);
                if (result == null) {
                    logger.warn("PUSH", "[registForPush]regist result null");
                } else {
                    logger.info("PUSH", "[registForPush]net success");
                    registrationStore.saveRegistration(result, resp);
                    String token = result.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        SessionCache.putLong("last_regist_time", System.currentTimeMillis());

                        registrationStore.saveToken(token);

                        //发送token回调
                        Intent i = new Intent("com.sankuai.mtmp.token.receive");
                        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        i.putExtra("token", token);
                        context.sendBroadcast(i);
                    }
                }
            } catch (Exception e) {
                logger.verbose("PUSH", "[registForPush]error");
                e.printStackTrace();
            }
        }
        return result;
    }

    ConnectionListener listener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            logger.error("PUSH", "[connectionClosedOnError]");
            postEvent(ConnectionEvent.DISCONNECTED);
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectingIn(String reason, int seconds) {
            logger.debug("PUSH", "[reconnectingIn]reason:" + reason);
            postEvent(ConnectionEvent.DISCONNECTED);
        }

        @Override
        public void reconnectionRequired(String reason, int seconds) {
            logger.debug("PUSH", "[reconnectingIn]reason:" + reason + ",seconds:" + seconds);
            registrationStore.clearRegistration();
            postEvent(ConnectionEvent.DISCONNECTED);
        }

        @Override
        public void pullRequested() {
            pullScheduler.reschedule();
        }
    };

    public void sendPacket(Packet packet) {
        sessionTracker.send(packet);
    }
}

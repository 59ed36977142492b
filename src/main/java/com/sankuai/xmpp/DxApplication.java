/*
 * Runs process-wide startup for the app and does the full setup only in the main process. Other
 * processes just log and return. The main process brings up logging, the API environment,
 * analytics, the image disk cache, the injected DxContext and its DxService, the push client and
 * background preloading. It then wires the shared HTTP client into the location stack, registers
 * an unlock receiver, and initializes Fresco and MboxManager. Several steps are order-dependent:
 * the environment is set before injected objects are built, and DxContext is initialized before
 * the push step writes to it.
 */
package com.sankuai.xmpp;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.inject.Injector;
import com.melsafen.MboxManager;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.dao.EventDao;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.sankuai.mtmp.MtmpClient;
import com.sankuai.xmpp.log.DxLogService;
import com.sankuai.xmpp.push.NotificationController;
import com.sankuai.xmpp.receiver.DxReceiver;
import com.sankuai.xmpp.utils.DxLogger;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.EmoticonLoader;
import com.sankuai.xmpp.utils.MiscUtils;
import com.sankuai.xmpp.utils.PackageInfoUtils;
import com.sankuai.xmpp.utils.RomDetector;
import com.sankuai.xmpp.utils.ToastUtils;

import java.io.File;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import roboguice.RoboGuice;

import unnamed.Analytics;
import unnamed.AppIdentity;
import unnamed.ApiEnvironment;
import unnamed.ChatPanelManager;
import unnamed.CrashReporter;
import unnamed.DiskCache;
import unnamed.FlushCondition;
import unnamed.EventTrackerFactory;
import unnamed.InfoProvider;
import unnamed.SdkManager;
import unnamed.StoragePaths;
import unnamed.UuidRequestInterceptor;

public class DxApplication extends Application {
    static {
        // No annotation database is generated for this app (roboblender does not run in its
        // build), so RoboGuice finds the injection points by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    /**
     * Built when the Application object is constructed, before attachBaseContext and onCreate,
     * which is possible because createHttpClient is static and needs no Context. The same instance
     * later receives the UUID interceptor and is passed to the master locator.
     */
    public final HttpClient httpClient = createHttpClient();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes packed in secondary
        // dex files can be loaded by onCreate and everything after it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once in every process of the app. Any non-main process, such as the push
        // process, stops here, so none of the initialization below exists there.
        if (!MiscUtils.isMainProcess(this)) {
            DxLog.logForObject(this, "DxApplication,push application onCreate");
            return;
        }
        SdkManager.setLogEnabled("1.0.0.53", false);
        SdkManager.startTiming("asu", "asu");
        DxLogger.init(getApplicationContext());
        startService(new Intent(this, DxLogService.class));
        // Sets the API environment before initLoginService and initPushSdk create objects through
        // the RoboGuice injector. DxModule's SdkManager provider reads this environment when it is
        // first injected.
        initBuildConfig();
        initCompat();
        initAnalytics();
        initImageCache();
        initUnused();
        initLoginService();

        // Comes after initLoginService because it writes extra info into DxContext, which
        // initLoginService has already initialized.
        initPushSdk();
        startBackgroundThread();

        ((DefaultHttpClient) httpClient).addRequestInterceptor(
                new UuidRequestInterceptor(getApplicationContext()));
        // The cast above works because createHttpClient returns a DefaultHttpClient. The locator
        // is given this same client, so its requests pass through the UUID interceptor added just
        // before.
        MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(getApplicationContext(), httpClient);
        locator = new LocationLoaderFactoryImpl(masterLocator);
        registerUserPresentReceiver();

        Fresco.initialize(getApplicationContext());
        MboxManager.init(this);

    }

    /**
     * Assigned only in the main-process path of onCreate, so it stays null in any other process.
     */
    LocationLoaderFactoryImpl locator;

    @Override
    public void onTerminate() {
        super.onTerminate();
        MboxManager.release();
    }

    private void registerUserPresentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the Application itself, so the receiver stays active for the life of the
        // main process and gets every ACTION_USER_PRESENT, which is sent when the user unlocks the
        // device.
        registerReceiver(new DxReceiver(), filter);
    }

    private void initImageCache() {
        // Any exception while configuring the cache is printed and swallowed, so startup continues
        // without a configured image disk cache.
        try {
            DiskCache.getInstance().configure(new File(
                            StoragePaths.getCacheDir("images")),
                    IMAGES_CACHE_SIZE_MAX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBuildConfig() {
        ApiEnvironment.setEnvironment("release");
    }

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, used as the maximum size of the images disk cache.
     */
    public static final int IMAGES_CACHE_SIZE_MAX = 50 * 1024 * 1024;

    /**
     * A first default client is built only to borrow its default parameters and scheme registry. A
     * second client is then built over a ThreadSafeClientConnManager. The default manager serves
     * one connection at a time, whereas this one lets the shared client be used from several
     * threads.
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                mgr.getSchemeRegistry()), params);
        return client;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initCompat() {
    }

    private void initUnused() {

    }

    /**
     * Gets DxContext from the injector and configures it, with the push token set from the version
     * name before init. It then starts DxService inside this package. The login action is added
     * only when a saved session exists: for example, uid 1001 with a non-null token starts the
     * service with the login action, while uid 0 or a null token starts it with no action.
     */
    private void initLoginService() {
        Injector injector = RoboGuice.getInjector(this);
        DxContext context = injector.getInstance(DxContext.class);

        context.setPushToken(PackageInfoUtils.getVersionName(this));
        context.init(this);
        context.setDebugMode(false);
        context.setNickname(PackageInfoUtils.getAppName(this));

        Intent intent = new Intent(this, DxService.class);
        if (context.getUid() != 0 && context.getToken() != null) {
            intent.setAction("com.sankuai.xmpp.sdk.login");
        }
        intent.setPackage(getPackageName());
        this.startService(intent);

        ToastUtils.init(this);

    }

    private void initAnalytics() {
        //打点
        Analytics.init(this, new EventTrackerFactory(new InfoProvider() {
            @Override
            public void fillInfo(Map<String, Object> systemInfo) {
                systemInfo.put("city", "北京");
                systemInfo.put("cityid", 0);
                systemInfo.put("ch", "meituan");
                systemInfo.put("uid", DxContext.getInstance().getUid());
                systemInfo.put("uuid", AppIdentity.getInstance(DxApplication.this).getUuid());
            }
        }));
        // Returns true for every event, so this flush condition never holds events back.
        Analytics.getInstance().getTracker().addFlushCondition(new FlushCondition() {
            @Override
            public boolean shouldFlush(Event event, EventDao dao) {
                return true;
            }
        });
        CrashReporter.install(this);
    }

    private void initPushSdk() {
        Injector injector = RoboGuice.getInjector(this);
        // The returned controller is not kept here; the call only makes the injector build it.
        injector.getInstance(NotificationController.class);

        // Any exception from ROM detection, reading extra info or starting MtmpClient is printed
        // and swallowed. In that case the extra info may never be set on DxContext.
        try {
            DxLog.logForObject(this, "Device RomCode__" + RomDetector.detectRomType(this));
            String extraInfo = MtmpClient.getExtraInfo(this);
            DxContext.getInstance().setExtraInfo(extraInfo);
            MtmpClient.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBackgroundThread() {
        // Preloads the chat panel and emoticons off the main thread. The thread is not joined, so
        // later code may run before loading finishes.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ChatPanelManager.getInstance(getApplicationContext());
                EmoticonLoader.loadEmoticons(getApplicationContext());
            }
        });
        t.start();
    }
}

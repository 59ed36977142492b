/*
 * Loads a separately delivered collector jar through a DexClassLoader and calls a static entry
 * point in it by reflection, first downloading a newer jar when CollectorJarDownloader says one is
 * needed. Requests go through startCollectorJar, which checks the enable_report flag and then
 * either queues a PendingCollectTask while a download is running or calls entryCollectorJar at
 * once. startNewCollect ends a download: it clears isDownloading, signals the queued handlers,
 * unloads the old jar on success and then enters the jar. Instance methods are synchronized, and a
 * non-null classLoader is the only record that a jar is loaded.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.VerifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectorJarManager {
    public static final String ACTION_TIMEOUT = "com.meituan.location.receiver.action.doWork";
    public static final String ACTION_GETLOCATION = "com.meituan.location.receiver.action.getLocation";

    /**
     * Single shared instance; null until getInstance(Context) runs, and null again after
     * destoryInstance.
     */
    private static CollectorJarManager instance = null;

    private static final String COLLECT_JAR_CLASS = "com.sankuai.meituan.location.collector.LocationCollector";

    /**
     * Non-null only after the jar passed the signature check and the loader was created;
     * dealInvaildJar and unloadOldJar reset it to null, so the next entry builds a new loader.
     */
    private DexClassLoader classLoader = null;

    /**
     * Holds the application context, so the long-lived singleton does not keep the caller's
     * context.
     */
    private Context myContext = null;

    /**
     * Set when fetchNewJar is started and cleared in startNewCollect; while it is true, new
     * requests are queued in handlerList instead of starting another download.
     */
    private boolean isDownloading = false;

    //when downloading, the locate request should be block here
    private List<Handler> handlerList = new ArrayList<>();

    private CollectorJarManager(final Context context) {
        myContext = context.getApplicationContext();
    }

    /**
     * Unsynchronized read that returns null before getInstance(Context) has run or after
     * destoryInstance.
     */
    public static CollectorJarManager getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static synchronized CollectorJarManager getInstance(final Context context) {
        if (null == instance) {
            instance = new CollectorJarManager(context);
        }
        return instance;
    }

    /**
     * Only drops the reference; it neither unloads the jar nor deletes any files.
     */
    public static synchronized void destoryInstance() {
        if (null != instance) {
            instance = null;
        }
    }

    public synchronized boolean hasLoadedJar() {
        return (null != classLoader);
    }

    /**
     * Returns false when reporting is disabled, when a download was started or queued, or when the
     * jar's startReport did not return true.
     */
    public synchronized boolean startCollect(Intent intent) {
        return startCollectorJar(myContext, intent, true);
    }

    /**
     * Foreground variant: no intent, and needEntryThread is false when a download must be started.
     */
    public synchronized boolean startCollectForground() {
        return startCollectorJar(myContext, null, false);
    }

    /**
     * Extra keys and the action id placed on the intent passed to startReport; the static getters
     * below expose the same values.
     */
    private final static String COLLECTOR_ACTION = "collectorAction";
    private final static String COLLECTOR_ACTION_DATA = "collectorActionData";
    private final static int COLLECTOR_ACTION_SAVE_CACHE_ID = 1;

    public synchronized void saveReportInfoCache(final ReportInfoCache info) {
        final Intent intent = new Intent();
        final Gson gs = new Gson();
        try {
            intent.putExtra(COLLECTOR_ACTION, COLLECTOR_ACTION_SAVE_CACHE_ID);
            intent.putExtra(COLLECTOR_ACTION_DATA, gs.toJson(info));
            LogUtils.d("CollectorJarManager saveReportInfoCache: " + gs.toJson(info).toString());
        } catch (final Exception e) {
            LogUtils.log(getClass(), e);
        }

        // When no jar is loaded, the short-circuit skips startCollectorJar, so saving a cache
        // never triggers a download and the info is dropped with only a log line.
        if (!hasLoadedJar() || !startCollectorJar(myContext, intent, true)) {
            LogUtils.d("CollectorJarManager do not save in impl jar");
        }
    }

    /**
     * Stops and unloads the current jar, then deletes the jar file and the cached dex files; any
     * exception is only logged.
     */
    public synchronized void clearCollectorJar() {
        try {
            unloadOldJar(myContext);
            dealInvaildJar(myContext, true);
        } catch (final Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    public static String getCollectorActionDataStr() {
        return COLLECTOR_ACTION_DATA;
    }

    public static String getCollectorActionStr() {
        return COLLECTOR_ACTION;
    }

    public static String getActionGetLocationStr() {
        return ACTION_GETLOCATION;
    }

    public static int getCollectorSaveCacheId() {
        return COLLECTOR_ACTION_SAVE_CACHE_ID;
    }

    /**
     * Returns true only when the jar's startReport returned true. It returns false when the
     * context is null, when enable_report is false or missing, or when a new jar is needed, in
     * which case the request is deferred in a PendingCollectTask.
     */
    private synchronized boolean startCollectorJar(final Context context, final Intent intent, final boolean needEntryThread) {
        boolean result = false;
        if (context != null) {
            final SharedPreferences spref = ConfigCenter.getConfigSharePreference(context.getApplicationContext());
            final boolean enableReport = spref.getBoolean("enable_report", false);
            if (!enableReport) {
                LogUtils.d("CollectorJarManager need report" + spref.getBoolean("enable_report", false));
                return result;
            }

            // A pending update always defers the request, even if an older jar is already loaded.
            if (CollectorJarDownloader.needUpdateJar(context)) {
                LogUtils.d("CollectorJarManager startCollectorJar need new jar downloading "
                        + isDownloading + " isBackground " + needEntryThread);
                final Handler collectHandler = new PendingCollectTask(this, context, intent);
                //nedd download new jar
                if (isDownloading) {
                    //the new jar is downloading , cache session
                    handlerList.add(collectHandler);
                } else {
                    // The flag is set before fetchNewJar, so calls made while the download runs go
                    // into handlerList instead of starting a second fetch.
                    isDownloading = true;
                    CollectorJarDownloader.fetchNewJar(context, collectHandler, needEntryThread);
                }
            } else {
                boolean ret = false;
                try {
                    ret = entryCollectorJar(context, intent);
                } catch (Exception e) {
                    LogUtils.log(CollectorJarManager.class, e);
                }
                result = ret;
            }
        }
        return result;
    }


    /**
     * Does nothing if a loader already exists. Order: verify the jar's signature against the app's
     * own certificate, remove any stale .odex next to the jar, then create the loader. A failed or
     * throwing signature check leaves classLoader null.
     */
    private synchronized void loadCollectorJar(final Context context) {
        if (classLoader == null) {
            if (context == null) {
                LogUtils.d("CollectorJarManager classLoader null and context null");
                return;
            }

            final String collectorFilePath = CollectorJarDownloader.getCollectorFile(context).getAbsolutePath();
            try {
                byte[] apkSign;
                apkSign = VerifyUtils.getSelfCert(context);
                byte[] jarSign = VerifyUtils.getApkSignInfo(collectorFilePath);
                boolean result = Arrays.equals(apkSign, jarSign);
                if (!result) {
                    LogUtils.d("check jar Sign failed!");
                    LogUtils.d("apkSign :" + apkSign);
                    LogUtils.d("jarSign :" + jarSign);
                    return;
                }
            } catch (Exception e) {
                LogUtils.d("Check jar Sign exception :" + e.getMessage());
                return;
            }

            try {
                // The odex path swaps the extension in place, for example a path ending in
                // collector.jar becomes one ending in collector.odex.
                File odexFile = new File(collectorFilePath.replace(".jar", ".odex"));
                if (odexFile.exists()) {
                    odexFile.delete();
                }
            } catch (Exception e) {
                LogUtils.d("delete odex exception :" + e.getMessage());
            }


            try {
                // Optimized dex output goes to the cache dir, which deleteDexCacheFile later
                // cleans. The parent is this class's loader, so the jar can resolve host classes.
                // If creation throws, the jar file is deleted.
                classLoader = new DexClassLoader(collectorFilePath, context.getCacheDir().getAbsolutePath(), null, CollectorJarManager.class.getClassLoader());
            } catch (Exception e) {
                dealInvaildJar(context, true);
                LogUtils.log(getClass(), e);
            }
        }
    }


    /**
     * Runs only when LocationInfoReporter.getReportEnable allows it. It loads the jar, looks up
     * the collector class by name and takes the first declared method named startReport, then
     * calls it statically with (context, intent). A failed class lookup or call deletes the jar
     * file through dealInvaildJar.
     */
    private synchronized boolean entryCollectorJar(final Context context, final Intent value) {
        boolean result = false;
        if (!LocationInfoReporter.getReportEnable(context)) {
            LogUtils.d("CollectorJarManager user not allow report");
            return result;
        }
        //load collector jar
        loadCollectorJar(context);
        if (classLoader == null) {
            LogUtils.d("CollectorJarManager can not load jar");
        } else {
            Class reportClass = null;
            //find the collect class
            try {
                reportClass = classLoader.loadClass(COLLECT_JAR_CLASS);
            } catch (Exception e) {
                dealInvaildJar(context, true);
                LogUtils.log(CollectorJarManager.class, e);
            }

            if (reportClass == null) {
                LogUtils.d("CollectorJarManager can not find the reportClass");
            } else {
                Method startReportMethod = null;
                Method[] methods = reportClass.getDeclaredMethods();
                if (null != methods && methods.length > 0) {
                    for (final Method method : methods) {
                        // The method is matched by name only, so parameter types are not checked
                        // before the call.
                        if ("startReport".equals(method.getName())) {
                            startReportMethod = method;
                            break;
                        }
                    }
                }

                if (startReportMethod == null) {
                    LogUtils.d("CollectorJarManager can not start collect, startReportMethod null");
                } else {
                    boolean ret = false;
                    try {
                        // A null receiver makes this a static call; the result is cast to Boolean.
                        ret = (Boolean) startReportMethod.invoke(null, context, value);
                    } catch (Exception e) {
                        dealInvaildJar(context, true);
                        LogUtils.log(CollectorJarManager.class, e);
                    }
                    result = ret;
                    LogUtils.d("CollectorJarManager invoke success " + ret);
                }
            }
        }
        return result;
    }

    /**
     * Runs the deferred work only while a download is in flight. It clears the flag, wakes every
     * queued handler once and empties the list, and unloads the old jar when the download
     * succeeded. The jar entry at the end runs in every case.
     */
    final synchronized void startNewCollect(final Context context, final Intent value, final boolean isSuccess) {
        try {
            LogUtils.d("CollectorJarManager startNewCollect isDownloading " + isDownloading + " downloadOk " + isSuccess);
            if (isDownloading) {
                isDownloading = false;
                //updte locate
                for (final Handler item : handlerList) {
                    // Each queued PendingCollectTask gets an empty message so it can replay its
                    // own saved request.
                    item.sendMessage(item.obtainMessage());
                }
                handlerList.clear();

                //if success, uninstall old one
                if (isSuccess) {
                    // Unloading drops the old loader, so the entry call below loads the newly
                    // downloaded file.
                    unloadOldJar(context);
                }
            }
            entryCollectorJar(context, value);
        } catch (Exception e) {
            LogUtils.log(CollectorJarManager.class, e);
        }
    }

    /**
     * With deleteFile false only the loader and the dex cache are reset, and the jar file stays on
     * disk; unloadOldJar uses that mode.
     */
    private synchronized void dealInvaildJar(final Context context, final boolean deleteFile) {
        classLoader = null;
        deleteDexCacheFile(context);
        if (deleteFile) {
            File file = CollectorJarDownloader.getCollectorFile(context);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Calls the jar's static stopCollector before dropping the loader. If no such method is
     * declared, the loader and cache are kept as they are.
     */
    private synchronized void unloadOldJar(final Context context) {
        if (classLoader != null) {
            //1.destory old jar
            Class destoryClass = null;
            try {
                destoryClass = classLoader.loadClass(COLLECT_JAR_CLASS);
            } catch (final ClassNotFoundException e) {
                dealInvaildJar(context, false);
                LogUtils.log(CollectorJarManager.class, e);
            }
            if (destoryClass == null) {
                return;
            }
            Method destoryMethod = null;
            Method[] methods = destoryClass.getDeclaredMethods();
            if (null != methods && methods.length > 0) {
                // the last matching method is used
                for (final Method method : methods) {
                    if ("stopCollector".equals(method.getName())) {
                        destoryMethod = method;
                    }
                }
            }
            if (destoryMethod == null) {
                LogUtils.d("CollectorJarManager can not destory collector jar, destoryMethod null");
            } else {
                try {
                    destoryMethod.invoke(null);
                } catch (final IllegalAccessException e) {
                    dealInvaildJar(context, false);
                    LogUtils.log(CollectorJarManager.class, e);
                } catch (final InvocationTargetException e) {
                    dealInvaildJar(context, false);
                    LogUtils.log(CollectorJarManager.class, e);
                }
                //3. delete the old dex cache file
                deleteDexCacheFile(context);
                classLoader = null;
            }
        }
    }


    //delete the collector's cached files in the cache dir
    private synchronized void deleteDexCacheFile(final Context context) {
        // Only top-level files whose names contain "collectReport" are removed; subdirectories are
        // skipped.
        final File cacheDir = context.getCacheDir();
        final File[] subFiles = cacheDir.listFiles();
        LogUtils.d("CollectorJarManager deleteDexCacheFile");
        for (final File item : subFiles) {
            if (!item.isDirectory()) {
                final String name = item.getName();
                if (name.contains("collectReport")) {
                    LogUtils.d("CollectorJarManager deleteDexCacheFile OK " + item.getName());
                    //delete jar and dex
                    item.delete();
                }
            }
        }
    }


}

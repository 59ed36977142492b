package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the collector jar named by the config ("jar_url", "jar_version") into the files dir.
 */
public class CollectorJarDownloader {
    static final String JAR_NAME = "collectReport.jar";
    static final String KEY_JAR_URL = "jar_url";
    static final String KEY_JAR_VERSION = "jar_version";
    static final String KEY_INSTALLED_VERSION = "installed_jar_version";

    public static File getCollectorFile(Context context) {
        return new File(context.getFilesDir(), JAR_NAME);
    }

    /**
     * True when the config names a jar whose version is not the one on disk.
     */
    public static boolean needUpdateJar(Context context) {
        SharedPreferences sp = ConfigCenter.getConfigSharePreference(context);
        String url = sp.getString(KEY_JAR_URL, "");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String version = sp.getString(KEY_JAR_VERSION, "");
        return !getCollectorFile(context).exists()
                || !version.equals(sp.getString(KEY_INSTALLED_VERSION, ""));
    }

    /**
     * Downloads the jar, on a thread of its own when needEntryThread is set, then sends the
     * handler one message whose arg1 is 1 on success.
     */
    public static void fetchNewJar(final Context context, final Handler handler, boolean needEntryThread) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean ok = download(context);
                Message msg = handler.obtainMessage();
                msg.arg1 = ok ? 1 : 0;
                handler.sendMessage(msg);
            }
        };
        if (needEntryThread) {
            new Thread(task, "collector-jar-download").start();
        } else {
            task.run();
        }
    }

    private static boolean download(Context context) {
        SharedPreferences sp = ConfigCenter.getConfigSharePreference(context);
        String url = sp.getString(KEY_JAR_URL, "");
        String version = sp.getString(KEY_JAR_VERSION, "");
        File target = getCollectorFile(context);
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            if (!temp.renameTo(target)) {
                return false;
            }
            sp.edit().putString(KEY_INSTALLED_VERSION, version).commit();
            return true;
        } catch (Exception e) {
            LogUtils.log(CollectorJarDownloader.class, e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Version facts of the location SDK.
     */
    public static class LocationSDKInfos {
        static final String SDK_VERSION = "2.0.3";
        private final Context context;

        public LocationSDKInfos(Context context) {
            this.context = context;
        }

        /**
         * The SDK version, with the installed collector jar version after a dash when there is one.
         */
        public String getSdkVersion() {
            String jar = ConfigCenter.getConfigSharePreference(context).getString(KEY_INSTALLED_VERSION, "");
            return TextUtils.isEmpty(jar) ? SDK_VERSION : SDK_VERSION + "-" + jar;
        }
    }
}

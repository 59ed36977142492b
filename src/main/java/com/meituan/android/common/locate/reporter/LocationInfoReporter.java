package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ReporterUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Records the fixes the locators produce in a local file and posts that file, gzipped, when the
 * report alarm fires on Wi-Fi.
 */
public class LocationInfoReporter {
    private static final String REPORT_PATH = "/locate/v2/sdk/report";
    private static final String REPORT_FILE = "locate_report.dat";
    private static final String KEY_USER_REPORT = "user_report_enable";
    /** Records kept at most; the oldest go first. */
    static final int MAX_RECORDS = 500;

    private static HttpClient threadSafeClient;

    private final Context context;
    private final HttpClient httpClient;

    public LocationInfoReporter(Context context, HttpClient httpClient) {
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
        synchronized (LocationInfoReporter.class) {
            if (threadSafeClient == null) {
                threadSafeClient = httpClient;
            }
        }
    }

    /**
     * The client of the first reporter; throws while no reporter has been made.
     */
    public static synchronized HttpClient getThreadSafeClient() {
        if (threadSafeClient == null) {
            throw new IllegalStateException("no reporter client yet");
        }
        return threadSafeClient;
    }

    public static void startReportAlarm(Context context) {
        BackgroudAlarmManager.updateAlarm(context.getApplicationContext());
    }

    /**
     * Whether the user lets location records be reported; on unless switched off.
     */
    public static boolean getReportEnable(Context context) {
        return ConfigCenter.getConfigSharePreference(context).getBoolean(KEY_USER_REPORT, true);
    }

    public synchronized void recordLocation(Location location) {
        if (!getReportEnable(context)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("provider", location.getProvider());
            json.put("lat", location.getLatitude());
            json.put("lng", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
            File file = reportFile();
            String kept = trimmed(file, MAX_RECORDS - 1);
            FileWriter writer = new FileWriter(file);
            writer.write(kept);
            writer.write(json.toString());
            writer.write('\n');
            writer.close();
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    /**
     * Posts the recorded fixes; the file is removed once the server took them.
     */
    public synchronized void reportLocalFile() {
        File file = reportFile();
        if (!file.exists() || !getReportEnable(context)) {
            return;
        }
        try {
            String body = trimmed(file, MAX_RECORDS);
            if (body.length() == 0) {
                file.delete();
                return;
            }
            // The system property dx.api.server ("host:port") points it at this machine.
            String api = System.getProperty("dx.api.server");
            HttpPost post = new HttpPost((api != null ? "http://" + api : "https://api.mobile.example") + REPORT_PATH);
            byte[] data = ReporterUtils.gzip(body.getBytes("UTF-8"));
            post.addHeader("gzipped", data == null ? "0" : "1");
            post.setEntity(new ByteArrayEntity(data == null ? body.getBytes("UTF-8") : data));
            HttpResponse response = httpClient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            if (status >= 200 && status < 300) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    private File reportFile() {
        return new File(context.getFilesDir(), REPORT_FILE);
    }

    /** The last max lines of the file, each ending with a line break. */
    private static String trimmed(File file, int max) throws Exception {
        if (!file.exists()) {
            return "";
        }
        java.util.LinkedList<String> lines = new java.util.LinkedList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
            if (lines.size() > max) {
                lines.removeFirst();
            }
        }
        reader.close();
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append('\n');
        }
        return sb.toString();
    }
}

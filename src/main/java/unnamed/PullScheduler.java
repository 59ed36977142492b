package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sankuai.mtmp.service.MtmpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullScheduler {
    private static PullScheduler instance;
    Context context;
    Logger logger;
    String appId;

    public void setAppId(String s) {
        this.appId = s;
    }

    private long initialDelay = 5 * 60 * 1000L;
    private long defaultInterval = 30 * 60 * 1000L;

    private PullScheduler(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public static PullScheduler getInstance(Context context, Logger logger) {
        if (instance == null) {
            instance = new PullScheduler(context, logger);
        }
        return instance;
    }

    public void scheduleFirst() {
        scheduleAt(initialDelay);
    }

    public void scheduleNext() {
        scheduleAt(getInterval());
    }

    public void reschedule() {
        scheduleNext();
    }

    public void scheduleAt(long delay) {
        Intent intent = new Intent(context, MtmpService.class);
        intent.setAction("com.sankuai.mtmp.pull");
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
    }

    private long getInterval() {
        return SessionCache.getLong("pull_interval", defaultInterval);
    }

    private void saveInterval(long interval) {
        SessionCache.putLong("pull_interval", interval);
    }

    public void onPull () {
        logger.info("PUSH", "[pull]onpull");
        scheduleNext();

        if (!TextUtils.isEmpty(appId)) {
            new Thread() {
                @Override
                public void run() {
                    String pullUrl = ServerConfig.getInstance(context).getBaseUrl() + "/polling/v1/%s?pv=%s";
                    String url = String.format(pullUrl, appId, "1.3.1");
                    logger.info("PUSH", "[pull]url:" + url);
                    String result = PushHttpClient.httpGet(context, url);
                    List<NotificationMessage> messages = parsePushMessages(result);
                    if (messages != null) {
                        List<ReportMessage> reportData = new ArrayList<ReportMessage>();
                        for (NotificationMessage message : messages) {
                            reportData.add(PushMessageHandler.toReportMessage(context, message));
                        }
                        String reportUrl = String.format(ServerConfig.getInstance(context).getBaseUrl() + "/report/v1/%s", appId);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("content", buildReport(reportData));
                        logger.info("PUSH", "[pull]report:" + params.toString());
                        String reportResult = PushHttpClient.httpPost(context, reportUrl, params, "ua");
                        boolean success = parseSuccess(reportResult);
                        logger.info("PUSH", "[pull]report success:" + success);
                    }
                }
            }.start();
        }
    }

    private boolean parseSuccess(String data) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json != null && json.has("success")) {
                success = json.getBoolean("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    final List<NotificationMessage> parsePushMessages(String data) {
        List<NotificationMessage> messages = null;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj != null) {
                if (obj.has("ctl")) {
                    JSONObject ctl = obj.getJSONObject("ctl");
                    if (ctl.has("wait")) {
                        int wait = ctl.getInt("wait");
                        saveInterval(wait * 60 * 1000);
                        scheduleNext();
                    }
                }
                if (obj.has("data")) {
                    JSONArray array = obj.getJSONArray("data");
                    List<NotificationMessage> parsed = new ArrayList<NotificationMessage>();
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject msg = array.getJSONObject(i);
                        String type = msg.getString("type");
                        if (TextUtils.equals("notification", type)) {
                            NotificationMessage pm = new NotificationMessage();
                            pm.setPacketId(msg.getString("id"));
                            pm.setFrom(msg.getString("from"));
                            pm.setTo(msg.getString("to"));
                            pm.setContent(msg.getString("content"));
                            pm.setPushId(msg.getString("pushid"));
                            parsed.add(pm);
                        }
                    }
                    messages = parsed;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    private String buildReport(List<ReportMessage> messages) {
        String report = "";
        try {
            JSONObject data = new JSONObject();
            data.put("client", "android");
            data.put("pv", "1.3.1");

            JSONArray reportArray = new JSONArray();
            if (messages != null) {
                for (ReportMessage m : messages) {
                    JSONObject o = new JSONObject();
                    o.put("id", m.getPacketId());
                    o.put("pushid", m.getPushId());
                    o.put("status", m.getStatus());
                    reportArray.put(o);
                }
            }
            data.put("report", reportArray);
            report = data.toString();
        } catch (JSONException e) {
        }
        return report;
    }
}

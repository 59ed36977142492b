/*
 * Runnable that reports one LogEvent at once. run builds a JSON payload of session and device
 * fields, with the event in a one-element events array, and POSTs it to the error-report endpoint.
 */
package unnamed;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeReportTask implements Runnable {

    private LogEvent event;

    public RealTimeReportTask(LogEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        // A null event makes the task do nothing.
        if (event != null) {
            JSONObject json = buildJson(event);
            FluentHttpRequest.setKeepAlive(true);
            FluentHttpRequest request = null;
            // The system property dx.api.server ("host:port") points it at this machine.
            String api = System.getProperty("dx.api.server");
            String reportUrl = (api != null ? "http://" + api : "https://web.corp.example") + "/events/api/error/v1/packet";
            try {
                // The request allows 10 s to connect and 5 s to read. Any failure, including a
                // null payload from buildJson, ends in the catch and is only logged.
                request = FluentHttpRequest.post(reportUrl).connectTimeout(10000).readTimeout(5000).header("Content-Type", "application/json").send(json.toString());
                String result = request.body();
                if (result != null) {
                    ProtoLog.info("LogRealTimeReportTask.run.json = " + json.toString() + ",result = " + result);
                }
            } catch (Exception e) {
                ProtoLog.error("LogRealTimeReportTask.run.e = " + e.getMessage());
            }
        }
    }

    private JSONObject buildJson(LogEvent event) {
        // If a put throws, the error is logged and the object is returned with the fields put
        // before the failure.
        JSONObject json = null;
        try {
            json = new JSONObject();

            String name = LogReporter.getInstance().getProcessName();
            // ai is the access port, did the device id and dm the ip, all read from LoginSession
            // when the task runs.
            json.put("ai", LoginSession.getInstance().getPort());
            json.put("did", LoginSession.getInstance().getDeviceId());
            json.put("dm", LoginSession.getInstance().getIp());
            json.put("dtk", "");
            json.put("pv", Build.VERSION.RELEASE);
            json.put("pt", "Android");
            json.put("manuf", Build.MANUFACTURER);
            json.put("av", LogReporter.getLogSuffix());
            json.put("sv", "1.6.7");
            json.put("an", name);

            JSONArray events = new JSONArray();
            events.put(event.toJson());
            json.put("events", events);
        } catch (Exception e) {
            ProtoLog.error("LogRealTimeReportTask.run.getJson,e=" + e.getMessage());
        }
        return json;
    }
}

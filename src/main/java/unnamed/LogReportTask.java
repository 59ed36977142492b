/*
 * Uploads the log files in one directory, one HTTP POST per file. run lists the directory, deletes
 * empty files and skips the file still being written. It turns each remaining file into a JSON
 * body through buildReportJson, which joins device fields from LoginSession and Build with every
 * JSON line of the file. A file is deleted after a reply whose rescode is 0, or whenever it is
 * over 1 MiB and any reply body came back.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogReportTask implements Runnable {

    private String logDirPath;
    /**
     * The current file's name as LogReporter builds it, with the log suffix; a file whose name
     * equals this exactly is skipped instead of uploaded.
     */
    private final String currFileName = Build.VERSION.RELEASE + "_1.6.7"
            + (TextUtils.isEmpty(LogReporter.getLogSuffix()) ? "" : "_" + LogReporter.getLogSuffix()) + "_curr.txt";
    private File[] logFiles;

    public LogReportTask(String dirPath) {
        this.logDirPath = dirPath;
    }

    @Override
    public void run() {
        // The first uploaded file goes out at once, and each later one waits 15 seconds first. The
        // flag is cleared even when an upload fails.
        boolean noDelay = true;

        if (loadLogFiles()) {
            // With more than two files, the listing is replaced by LogFileUtils' sorted order,
            // written back into the same array.
            if (logFiles.length > 2) {
                List<File> files = LogFileUtils.listFilesSorted(logDirPath);
                if (files != null && !files.isEmpty()) {
                    files.toArray(logFiles);
                }
            }

            for (File file : logFiles) {
                // Empty files are removed rather than sent, and they do not trigger the delay.
                if (file.length() == 0) {
                    LogFileUtils.deleteFile(file.getAbsolutePath());
                } else {
                    if (TextUtils.equals(currFileName, file.getName())) {
                        ProtoLog.info("LogReportTask.run, file is not target log file");
                        continue;
                    }

                    try {
                        if (!noDelay) {
                            Thread.sleep(15000L);
                        }

                        JSONObject json = buildReportJson(file);
                        if (json == null) {
                            ProtoLog.info("LogReportTask.run, no log data");
                            continue;
                        }

                        // The system property dx.api.server ("host:port") points it at this machine.
                        String api = System.getProperty("dx.api.server");
                        // Without the property, requests go over HTTPS to the fixed host; with it,
                        // they use plain HTTP to the given host and port.
                        String url = (api != null ? "http://" + api : "https://report.example") + "/events/api/sdk/v1/xm";
                        ProtoLog.info("LogReportTask.run.job=" + json.toString() + ",url=" + url);
                        FluentHttpRequest.setKeepAlive(true);
                        String body = FluentHttpRequest.post(url)
                                .readTimeout(10000)
                                .connectTimeout(5000)
                                .header("Content-Type", "application/json")
                                .send(json.toString())
                                .body();
                        if (!TextUtils.isEmpty(body)) {
                            ProtoLog.info("LogReportTask.run.response = " + body);
                            JsonWrapper resp = new JsonWrapper(body);
                            int rescode = resp.getInt("rescode");
                            // A file over 1048576 bytes is dropped even when rescode is not 0, so
                            // it is not sent again on a later run. An empty body keeps the file
                            // for the next run.
                            if (rescode == 0 || file.length() > 1048576L) {
                                LogFileUtils.deleteFile(file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        ProtoLog.error("LogReportTask.run.e = " + e.getMessage());
                    }

                    noDelay = false;
                }
            }
        }
    }

    /**
     * Returns true when the path exists and, if it is a directory, lists at least one file. A
     * missing path or an empty directory gives false, and run then does nothing.
     */
    private boolean loadLogFiles() {
        boolean suc = false;
        File file = new File(logDirPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                logFiles = file.listFiles();
                if (logFiles == null || logFiles.length == 0) {
                    return suc;
                }
            }

            suc = true;
        }

        return suc;
    }

    /**
     * The name without its extension is split on underscores. For example, 13_1.6.7_demo.txt gives
     * pv 13, sv 1.6.7 and av demo, while 13_1.6.7.txt has no third part, so av falls back to the
     * current log suffix. A name with no dot throws before the object is made, so null is returned
     * and run skips the file.
     */
    private JSONObject buildReportJson(File file) throws IOException {
        JSONObject json = null;
        BufferedReader br = null;
        try {
            String pname = LogReporter.getInstance().getProcessName();
            String fileName = file.getName();
            String fileNamePure = fileName.substring(0, fileName.lastIndexOf("."));
            String[] fileInfo = fileNamePure.split("_");
            json = new JSONObject();
            json.put("ai", LoginSession.getInstance().getPort());
            json.put("did", LoginSession.getInstance().getDeviceId());
            json.put("dm", LoginSession.getInstance().getIp());
            json.put("dtk", "");
            json.put("pv", fileInfo[0]);
            json.put("pt", "Android");
            json.put("manuf", Build.MANUFACTURER);
            json.put("sv", fileInfo[1]);
            json.put("av", fileInfo.length > 2 ? fileInfo[2] : LogReporter.getLogSuffix());
            json.put("an", pname);
            JSONArray jeventes = new JSONArray();
            String line = "";
            br = new BufferedReader(new FileReader(file));
            // Each line is parsed on its own; a line that is not a JSON object is logged and left
            // out instead of failing the whole file.
            while ((line = br.readLine()) != null) {
                try {
                    jeventes.put(new JSONObject(line));
                } catch (Exception le) {
                    ProtoLog.error("LogReportTask.run.getJson,line,e=" + le.getMessage());
                }
            }
            json.put("events", jeventes);
        } catch (Exception e) {
            ProtoLog.error("LogReportTask.run.getJson,e=" + e.getMessage());
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return json;
    }

}

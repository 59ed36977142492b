/*
 * Buffers log events in memory, appends them as JSON lines to a current file, and hands finished
 * files to a network-dependent ReportStrategy for upload. Logging, saving and reporting do nothing
 * until setDisabled(false) is called. initLogFileCache must run next: it builds and creates both
 * files and picks a strategy, and writes or reports before it throw BizException. A flush copies
 * the current file into the main log file, reports, and restarts the current file empty.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogReporter {

    /**
     * Events waiting to be written; save and a newly created ReportLogSaveTask each take a copy
     * and clear it.
     */
    static List<LogEvent> eventBuffer;
    /**
     * Events named lst, lss or ler, held here until flushSessionEvents moves them into
     * eventBuffer.
     */
    private static List<LogEvent> sessionEvents;
    private static Timer saveTimer;

    private static LogReporter instance = new LogReporter();
    private String logDir;
    private String logFilePath;
    private String currLogFilePath;
    private static ReportStrategy strategy;
    private ReportLogSaveTask saveTask;
    private String processName;
    /**
     * Starts true, so every method that checks it returns early until setDisabled(false) is
     * called.
     */
    private static boolean disabled = true;
    private AtomicBoolean cacheReady = new AtomicBoolean(false);

    /**
     * Time of the latest logEvent; ReportLogSaveTask cancels itself once 50 seconds pass after it.
     */
    long lastLogTime;

    public static LogReporter getInstance() {
        return instance;
    }

    private LogReporter() {
        eventBuffer = new ArrayList<>();
        sessionEvents = new ArrayList<>();
        saveTimer = new Timer("DXSDK_LOG_SAVE");
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    public void initLogFileCache(Context context) {
        if (disabled) {
            return;
        }

        this.processName = CarrierUtils.getProcessName(context, context.getPackageName());

        String suffix = TextUtils.isEmpty(getLogSuffix()) ? "" : "_" + getLogSuffix();
        String fileDir = context.getFilesDir() == null ? "/data/data/" + context.getPackageName() : context.getFilesDir().getPath();
        this.logDir = fileDir + File.separator + "log";

        // Both names embed the OS release and the log suffix. For example, release 13 with suffix
        // demo gives 13_1.6.7_demo.txt and 13_1.6.7_demo_curr.txt. LogReportTask parses these
        // names back, so the two formats must stay in step.
        this.logFilePath = logDir + File.separator + Build.VERSION.RELEASE + "_1.6.7" + suffix + ".txt";

        this.currLogFilePath = logDir + File.separator + Build.VERSION.RELEASE + "_1.6.7" + suffix + "_curr.txt";

        File f = new File(logDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        f = new File(logFilePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        f = new File(currLogFilePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        initStrategy(context);

        cacheReady.set(true);
        log("LogReport.initLogFileCache, currFile = " + currLogFilePath);
    }

    private static String sessionId;

    /**
     * Creates a random UUID on first use, or after an empty id was set, and keeps it until
     * setSessionId replaces it.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }

        return sessionId;
    }

    public static void setSessionId(String sid) {
        sessionId = sid;
    }

    private static String logSuffix;

    public static String getLogSuffix() {
        return logSuffix;
    }

    public static void setLogSuffix(String suffix) {
        logSuffix = suffix;
    }

    /**
     * Requires init and a non-empty current file, makes sure the main log file exists, then saves
     * with flush so the current file is moved and reported.
     */
    public void setNewCurrLogFilePath() throws BizException {
        if (disabled) {
            return;
        }

        if (!cacheReady.get()) {
            throw new BizException(1, "initLogFileCache() is not executed");
        }

        File mCurrFile = new File(currLogFilePath);
        if (!mCurrFile.exists() || mCurrFile.length() == 0) {
            throw new BizException(2, "log file is not exist or log file is empty");
        }

        File file = new File(logFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new BizException(2, e.getMessage(), e);
            }
        }

        log("LogReport.setNewCurrLogFilePath,new connect!");
        save(true);
    }

    public synchronized void logEvent(String eventName, Map<String, Object> param) {
        if (disabled) {
            return;
        }

        LogEvent evt = new LogEvent(eventName, param);
        log("LogReport.logEvent, event = " + evt.toString());

        // Session events go to sessionEvents, and msgerr is sent at once on its own task without
        // buffering. Every other event waits in eventBuffer, and reaching 30 buffered events
        // triggers a save.
        if (TextUtils.equals(eventName, "lst") || TextUtils.equals(eventName, "lss") || TextUtils.equals(eventName, "ler")) {
            sessionEvents.add(evt);
            flushSessionEvents(eventName);
        } else if (TextUtils.equals(eventName, "msgerr")) {
            RealTimeReportTask realTimeTask = new RealTimeReportTask(evt);
            TaskScheduler.getInstance().post(realTimeTask);
        } else {
            eventBuffer.add(evt);
        }

        startSaveTask();
        lastLogTime = System.currentTimeMillis();

        if (eventBuffer.size() >= 30) {
            save(false);
        }
    }

    /**
     * Without flush, an empty buffer or an uninitialised cache returns early; with flush, the move
     * runs even for an empty buffer. The buffer is copied and cleared under the lock, so events
     * logged meanwhile form a new batch. The file work runs later on TaskScheduler, holding the
     * same lock.
     */
    public void save(final boolean flush) {
        if (disabled) {
            return;
        }

        if (!flush && (eventBuffer == null || eventBuffer.isEmpty() || !cacheReady.get())) {
            log("LogReport.save,mBuffer is null or file cache is not ready");
            return;
        }

        final List<LogEvent> mList = new ArrayList<>();
        synchronized (this) {
            if (eventBuffer != null) {
                mList.addAll(eventBuffer);
                eventBuffer.clear();
            }
        }

        TaskScheduler.getInstance().post(new Runnable() {
            public void run() {
                synchronized (LogReporter.this) {
                    try {
                        writeEvents(mList);

                        if (flush) {
                            moveLogToLogFile();
                        }
                    } catch (BizException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private void flushSessionEvents(String eventName) {
        // Needs at least two held events and the current one to be ler or lss. For example, lst
        // then ler moves both, each stamped with the same sessionId, while a lone lst stays held.
        if (sessionEvents != null && sessionEvents.size() >= 2) {
            if (TextUtils.equals(eventName, "ler") || TextUtils.equals(eventName, "lss")) {
                String sessId = LogReporter.getSessionId();
                for (LogEvent evt : sessionEvents) {
                    evt.putParam("sessionId", sessId);
                    eventBuffer.add(evt);
                }

                sessionEvents.clear();
            }
        }
    }

    /**
     * If the copy fails, the current file is kept and nothing is reported. After reportLog(false),
     * the current file is deleted and recreated empty, so later writes start a new file.
     */
    final void moveLogToLogFile() throws BizException {
        log("LogReport.moveLogToLogFile");
        boolean moveSucc = LogFileUtils.copyFile(currLogFilePath, logFilePath, true);
        if (!moveSucc) {
            return;
        }

        reportLog(false);

        LogFileUtils.deleteFile(currLogFilePath);
        try {
            File f = new File(currLogFilePath);
            f.createNewFile();
        } catch (IOException e) {
            throw new BizException(2, e.getMessage(), e);
        }
    }

    /**
     * Appends one JSON line per event to the current file and clears the given list only after the
     * writer closes. An IOException leaves the list as it was and is rethrown as BizException.
     */
    void writeEvents(List<LogEvent> buffer) throws BizException {
        if (!cacheReady.get()) {
            throw new BizException(1, "initLogFileCache() is not executed");
        }

        if (buffer == null || buffer.isEmpty()) {
            log("LogReport.save,mBuffer is null");
            return;
        }

        log("LogReport.save.mBuffer.size = " + buffer.size());
        try {
            FileWriter writer = new FileWriter(currLogFilePath, true);
            for (LogEvent event : buffer) {
                writer.append(event.toString());
                writer.append('\n');
            }

            writer.flush();
            writer.close();
            buffer.clear();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BizException(2, e.getMessage(), e);
        }
    }

    public void reportLog(boolean flush) throws BizException {
        if (disabled) {
            return;
        }

        if (!cacheReady.get()) {
            throw new BizException(1, "initLogFileCache() is not executed");
        }
        strategy.report(flush);
    }

    /**
     * Network type 0 is ignored, 1 picks WifiReportStrategy and any other value XgReportStrategy.
     * Stopping the old strategy clears its singleton, so getInstance builds a new one whose paths
     * must be set again.
     */
    public synchronized void onNetChange(int currNet) {
        if (disabled) {
            return;
        }

        if (currNet == 0) {
            return;
        }

        strategy.stop();
        log("LogReport.netChange, net = " + currNet);
        if (currNet == 1) {
            strategy = WifiReportStrategy.getInstance();
        } else {
            strategy = XgReportStrategy.getInstance();
        }

        strategy.setPaths(logFilePath, logDir);
    }

    public String getProcessName() {
        return processName;
    }

    private void log(String s) {
        ProtoLog.info(s);
    }

    private void startSaveTask() {
        if (disabled) {
            return;
        }

        if (saveTask == null) {
            log("LogReport.startSaveTask.create new timer task!");
            saveTask = new ReportLogSaveTask(this);
            // The first write happens after 20 seconds and then every 10 seconds. Only one save
            // task exists until stopSaveTask clears it.
            saveTimer.schedule(saveTask, 20 * 1000L, 10 * 1000L);
        }
    }

    final void stopSaveTask() {
        log("LogReport.stopSaveTask");
        if (saveTask != null) {
            saveTask.cancel();
        }

        saveTask = null;
        saveTimer.purge();
    }

    /**
     * Acts only while no strategy is set; after that, onNetChange swaps the strategy.
     */
    private void initStrategy(Context context) {
        if (strategy == null) {
            int type = NetworkMonitor.getNetworkType(context);
            if (type == 1) {
                strategy = WifiReportStrategy.getInstance();
            } else {
                strategy = XgReportStrategy.getInstance();
            }

            strategy.setPaths(logFilePath, logDir);
        }
    }

}

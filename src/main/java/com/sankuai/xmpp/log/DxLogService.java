/*
 * Runs a background logcat process that writes entries tagged DxLog into a timestamped text file,
 * on external storage when it is mounted and in app-internal storage otherwise. onCreate sets up
 * the paths, directories and receivers, creates a partial wake lock, records the storage state and
 * schedules a daily alarm, then starts LogCollectThread. That thread kills logcat processes,
 * clears the buffer, starts collection and, while storage is mounted, arms an hourly size alarm.
 * Each size alarm reaches rotateLogIfLarge through LogTaskReceiver, and the static logPath names
 * the file currently being written.
 */
package com.sankuai.xmpp.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sankuai.xmpp.utils.DxLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DxLogService extends Service {
    /**
     * Absolute path of the log folder under external storage at Android/data/<package>/log;
     * clearOldLogs sweeps only this folder.
     */
    public static String sdCardLogDir;

    /**
     * Log folder under the app's private files directory; getLogPath uses it whenever sdCardState
     * is 1.
     */
    private String internalLogDir;

    // 0: external storage mounted, 1: not mounted
    private static int sdCardState = 0;
    /**
     * Partial wake lock created in onCreate; LogCollectThread holds it while restarting logcat so
     * the CPU stays awake through that sequence.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * LogTaskReceiver compares incoming actions against these same static strings, so the alarms
     * and the receiver filter must use them unchanged.
     */
    static String logSizeAction = "com.sankuai.xmpp.log.LOG_SIZE_ACTION";
    static String switchLogFileAction = "com.sankuai.xmpp.log.SWITCH_LOG_FILE_ACTION";
    /**
     * Produces a digits-only stamp, so every log file is named like <14 digits>_a.txt.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    /**
     * Guards scheduleSizeAlarm so the hourly alarm is registered at most once per service
     * instance.
     */
    private boolean alarmScheduled = false;
    /**
     * The logcat child started by startLogcatCollect; killLogcatProcesses destroys it before
     * killing matching rows from ps.
     */
    private Process logcatProcess;

    /**
     * Both receivers are created with the service, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver logTaskReceiver = new LogTaskReceiver(this);
    private BroadcastReceiver mediaReceiver = new MediaReceiver();

    /**
     * File logcat currently writes to: LogCollectThread empties it, getLogPath reassigns it, and
     * clearOldLogs compares against it so the active file is not deleted.
     */
    public static String logPath = "";
    public static String logPathAlt = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DxLog.logForObject(this, "=======onCreate======");

        // Paths must exist before anything reads them; registering the receivers next lets later
        // alarm broadcasts reach rotateLogIfLarge.
        initLogPaths();
        registerReceivers();

        final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
                Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DxLogService.class.getSimpleName());

        // Storage state is sampled once here and read later by getLogPath and
        // startSizeCheckIfMounted.
        sdCardState = getStorageState();
        scheduleDailySwitch();
        // The collection work runs on its own thread because it execs ps and logcat and sleeps for
        // a second.
        new LogCollectThread(this).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DxLog.logForObject(this, "onStartCommand action : " + intent.getAction());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * For package p, the internal path becomes <filesDir>/p/log and the external one <external
     * root>/Android/data/p/log; both are created right after.
     */
    private void initLogPaths() {
        String packageName = getPackageName();
        internalLogDir = getFilesDir().getAbsolutePath()
                + File.separator + packageName
                + File.separator + "log";
        sdCardLogDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data" + File.separator + packageName + File.separator + "log";
        createLogDirs();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI, so without this data scheme the filter would
        // not match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        // A separate filter for the service's own alarm actions, which carry no data and so would
        // not match a filter that requires a data scheme.
        filter = new IntentFilter();
        filter.addAction(logSizeAction);
        filter.addAction(switchLogFileAction);
        registerReceiver(logTaskReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logTaskReceiver);
        unregisterReceiver(mediaReceiver);
    }


    /**
     * Threshold is 5 * 1024 * 1024 = 5,242,880 bytes; a missing file reports length 0 and is left
     * alone. Order matters: the running logcat is stopped first, startLogcatCollect then points
     * logPath at a new file, and only after that does clearOldLogs delete the old file and
     * everything else in the external folder except the new logPath.
     */
    final void rotateLogIfLarge() {
        File f = new File(logPath);
        if (f.length() > 5 * 1024 * 1024) {
            killLogcatProcesses(buildProcessInfoList(getProcessList()));
            startLogcatCollect();
            clearOldLogs(f.getAbsolutePath());
        }
    }

    /**
     * Any state other than MEDIA_MOUNTED, including read-only or removed, maps to 1.
     */
    private int getStorageState() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 0 : 1;
    }

    /**
     * Called at startup and before every new log file. The internal folder is always attempted,
     * the external one only while storage reports mounted; when mkdirs fails, the path is deleted
     * and created again so that a plain file sitting at that path does not block the folder.
     */
    private void createLogDirs() {
        DxLog.logForObject(this, " DX_LOG_PATH_SDCARD_DIR : " + sdCardLogDir);

        File internalDir = new File(internalLogDir);
        if (!(internalDir.isDirectory() || internalDir.mkdirs())) {
            // a file?
            internalDir.renameTo(internalDir);
            internalDir.delete();
            internalDir.mkdirs();
        }
        DxLog.logForObject(this, "===sd card====createLogDir getExternalStorageState : " + Environment.getExternalStorageState());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = new File(sdCardLogDir);
            if (!sdcardDir.isDirectory()) {
                boolean ok = sdcardDir.mkdirs();
                DxLog.logForObject(this, "===sd card===1=createLogDir ok : " + ok);
                if (!ok) {
                    // a file?
                    sdcardDir.renameTo(sdcardDir);
                    sdcardDir.delete();
                    ok = sdcardDir.mkdirs();
                    DxLog.logForObject(this, "===sd card=2===createLogDir ok : " + ok);
                }
            }
        }
    }

    /**
     * Returns the raw ps output lines, header first; on any exception the lines read so far are
     * returned, and the list is never null. If exec itself threw, proc is still null in finally,
     * and the exception from destroy is caught and printed there.
     */
    final List<String> getProcessList() {
        List<String> processList = new ArrayList<String>();
        Process proc = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            proc = runtime.exec("ps"); // ps命令为Linux下显示当前进程 的命令

            InputStreamReader ir = new InputStreamReader(proc.getInputStream());
            BufferedReader input = new BufferedReader(ir);

            String line;
            while ((line = input.readLine()) != null) {
                if (null != processList) {
                    processList.add(line);
                }
            }

            input.close();
            // Waiting only after the output has been read to the end keeps ps from stalling on a
            // full output pipe.
            proc.waitFor();
        } catch (Exception e) {
            DxLog.logForObject(this, "getAllProcess getAllProcess failed : ");
            e.printStackTrace();
        } finally {
            DxLog.logForObject(this, "========= proc.destroy();======");
            try {
                proc.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DxLog.logForObject(this, "=================processList.size : " + processList.size());
        return processList;
    }

    /**
     * Each line is split on single spaces and empty pieces are dropped, so runs of padding
     * collapse. Only rows with exactly nine fields are kept, read as user, pid, ppid and name from
     * the ninth field; e.g. fields u0_a10 1234 1 … logcat yield user u0_a10, pid 1234, ppid 1,
     * name logcat.
     */
    List<ProcessInfo> buildProcessInfoList(List<String> processList) {
        DxLog.logForObject(this, "=============getProcessInfoList processList.size : " + processList.size());
        List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();
        // start at 1 because the first row is title line
        for (int i = 1; i < processList.size(); i++) {
            String[] items = processList.get(i).split(" ");
            List<String> parsedItems = new ArrayList<String>();
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    parsedItems.add(item);
                }
            }

            // 指定的处理 parsedItems.size() 为 9
            if (9 == parsedItems.size()) {
                ProcessInfo processInfo = new ProcessInfo();
                processInfo.user = parsedItems.get(0);
                processInfo.pid = parsedItems.get(1);
                processInfo.ppid = parsedItems.get(2);
                processInfo.processName = parsedItems.get(8);
                processInfoList.add(processInfo);
            }
        }
        return processInfoList;
    }


    /**
     * Destroys the service's own logcat child, then finds the user owning the process named after
     * the package and kills every logcat row, matched case-insensitively, with that same user. If
     * no row carries the package name, user is null, equals never matches, and only logcatProcess
     * is stopped.
     */
    final void killLogcatProcesses(final List<ProcessInfo> allProcList) {
        DxLog.logForObject(this, "killLogcat allProcList.size : " + allProcList.size());
        if (null != logcatProcess) {
            logcatProcess.destroy();
        }
        final String user = getUserOfProcess(getPackageName(), allProcList);
        for (ProcessInfo procInfo : allProcList) {
            if (procInfo.processName.toLowerCase().equals("logcat")
                    && procInfo.user.equals(user)) {
                android.os.Process.killProcess(Integer.parseInt(procInfo.pid));
            }
        }
    }

    /**
     * Returns the user of the first row whose name equals procName exactly, or null when none
     * does.
     */
    private String getUserOfProcess(String procName, final List<ProcessInfo> allProcList) {
        for (ProcessInfo procInfo : allProcList) {
            if (procInfo.processName.equals(procName)) {
                return procInfo.user;
            }
        }
        return null;
    }

    /**
     * Size checks are scheduled only while storage was mounted at startup (state 0).
     */
    final void startSizeCheckIfMounted() {
        if (sdCardState == 0) {
            scheduleSizeAlarm();
        }
    }

    /**
     * Repeating RTC_WAKEUP broadcast of switchLogFileAction. The zero-valued adds leave the time
     * of day unchanged, so the first firing is one day from now at the current clock time and
     * later ones follow at daily intervals.
     */
    private void scheduleDailySwitch() {
        Intent it = new Intent(switchLogFileAction);
        PendingIntent pi = PendingIntent.getBroadcast(
                getApplicationContext(), 0, it, 0);
        // 设置一个闹钟 不管活没活着的直接调用系统服务
        AlarmManager amgr = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);// 开始时间推到第二天
        c.add(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MINUTE, 0);
        c.add(Calendar.SECOND, 0);
        // setRepeating 为每天的某一个时间执行这个任务
        amgr.setRepeating(AlarmManager.RTC_WAKEUP,
                c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

    }

    /**
     * The first trigger is the current time, so one check fires immediately; after that it repeats
     * every 60 * 60 * 1000 = 3,600,000 ms.
     */
    private void scheduleSizeAlarm() {
        if (!alarmScheduled) {
            alarmScheduled = true;
            PendingIntent pi = PendingIntent.getBroadcast(
                    this, 0, new Intent(logSizeAction), 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // check every 60 minutes
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 60 * 1000, pi);
        }
    }

    /**
     * LogCollectThread calls this just before startLogcatCollect, so the new file begins from an
     * emptied buffer; the process is not awaited and failures are only printed.
     */
    final void clearLogcat() {
        List<String> commandList = new ArrayList<String>();
        commandList.add("logcat");
        commandList.add("-c");
        try {
            Runtime.getRuntime().exec(
                    commandList.toArray(new String[commandList.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given file, then every entry in the external log folder except the one equal to
     * logPath, which by now names the freshly started file. In the internal folder only the given
     * path is removed.
     */
    private void clearOldLogs(String logCachePath) {
        File file = new File(logCachePath);
        if (file.exists()) {
            file.delete();
        }

        final File dir = new File(sdCardLogDir);
        if (null != dir && dir.isDirectory()) {
            final File[] files = dir.listFiles();
            if (files.length > 0) {
                for (File f : files) {
                    DxLog.logForObject(this, "clearDxLog mLogPath :" + logPath + ", getAbsolutePath : " + f.getAbsolutePath());
                    // 判断文件是否正在被写，若在被写则不删除文件
                    if (!f.getAbsolutePath().equals(logPath))
                        f.delete();
                }
            }
        }
    }

    final void startLogcatCollect() {
        DxLog.logForObject(this, "collectDxLog============");
        List<String> commandList = new ArrayList<String>();
        commandList.add("logcat");
        commandList.add("-f");
        commandList.add(getLogPath());
        commandList.add("-v");
        commandList.add("time");
        commandList.add("-s");
        commandList.add("DxLog");
        try {
            logcatProcess = Runtime.getRuntime().exec(
                    commandList.toArray(new String[commandList.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the folders, then names the file after the current time plus _a.txt and places it
     * in the internal folder when sdCardState is 1 or in the external one when it is 0; the result
     * is also stored in the static logPath.
     */
    private String getLogPath() {
        DxLog.logForObject(this, "getLogPath : " + logPath);
        createLogDirs();
        Date dt = new Date();
        String logFileName = dateFormat.format(dt) + "_a.txt";
        if (sdCardState != 0) {
            logPath = internalLogDir
                    + File.separator + logFileName;
        } else {
            logPath = sdCardLogDir + File.separator + logFileName;
        }
        DxLog.logForObject(this, "getLogPath : " + logPath);
        return logPath;
    }
}

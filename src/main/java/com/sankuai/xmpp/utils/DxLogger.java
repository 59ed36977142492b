/*
 * Sends log messages to Android logcat under the tag "DxLog" and, once a log file path is set,
 * also appends them with a timestamp to a text file. init must run first: it picks external or
 * internal storage once, builds both log directory paths from the package name, creates the
 * directories, sets the file path and opens an appending writer. Until then, log only reaches
 * logcat. The same storage choice also decides where updateSendLogFilePath places a separate
 * timestamp-named "send" file, which deleteSendLogFile removes. All state is static and shared by
 * every caller.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DxLogger {

    private final static String LOG_FILE_NAME = "dx_android_log.txt";

    public static boolean enabled = true;

    private static String logFilePath = null;

    private static PrintWriter pw;

    public static String sdCardLogDir;

    private static String internalLogDir;

    private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");

    // 0 when external storage is Environment.MEDIA_MOUNTED, else 1
    private static int DX_LOG_STORAGE_CURRENT_TYPE = 0;

    private static String sendLogFilePath = "";

    /**
     * Before a file path exists, even an empty message goes to logcat; after that, empty or null
     * messages are dropped entirely.
     */
    public static void log(String msg) {
        if(logFilePath==null){
            Log.v("DxLog", msg);
            return;
        }
        if(TextUtils.isEmpty(msg)) return;
        Log.v("DxLog", msg);
        writeLine(msg);
    }

    public static void openLogWriter(){
        FileOutputStream bufferedWriter;
        try {
            // The second argument opens the file in append mode, so entries from earlier runs are
            // kept; if opening fails, pw keeps its previous value and writeLine may silently write
            // nothing.
            bufferedWriter = new FileOutputStream(logFilePath, true);
            OutputStreamWriter bufferedOutputStream = new OutputStreamWriter(bufferedWriter);
            BufferedWriter out = new BufferedWriter(bufferedOutputStream);

            // Auto-flush makes each println reach the file at once.
            pw = new PrintWriter(out, true);
            Log.v("DxLog", "logPtah "+logFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteSendLogFile(){
        File sendLogFile = new File(sendLogFilePath);
        // Does nothing when no file exists at the current send path.
        if(sendLogFile != null && sendLogFile.exists())
            if (sendLogFile.delete()) {
                Log.v("DxLog", "=====delete send log file success=========");
            } else {
                Log.v("DxLog", "=====delete send log file fail=========");
            }
    }

    public static void updateSendLogFilePath(){
        // The name is the 14-digit timestamp from the shared format plus "_android.txt". It uses
        // the storage type chosen at init.
        String fileName = format.format(new Date()) + "_android.txt";
        if(DX_LOG_STORAGE_CURRENT_TYPE == 0){
            sendLogFilePath = sdCardLogDir + File.separator + fileName;
        } else{
            sendLogFilePath = internalLogDir + File.separator + fileName;
        }
    }

    public static String getSendLogFilePath(){
        return sendLogFilePath;
    }

    public static String getLogDir(){
        if(DX_LOG_STORAGE_CURRENT_TYPE == 0){
            return  sdCardLogDir;
        } else{
            return internalLogDir;
        }
    }

    /**
     * Recomputes the path and reopens the writer without choosing storage again or rebuilding the
     * directory paths, so init must have run before, or the null directory paths make new File
     * throw.
     */
    public static void prepareLogFiles(){
        computeLogFilePath();
        openLogWriter();
    }

    private static void computeLogFilePath() {
        ensureLogDirs();
        if(DX_LOG_STORAGE_CURRENT_TYPE == 0){
            logFilePath = sdCardLogDir + File.separator + LOG_FILE_NAME;
        } else{
            logFilePath = internalLogDir + File.separator + LOG_FILE_NAME;
        }
        Log.v("DxLog", "getPath path : "+logFilePath);
    }


    public static String getLogFilePath(){
        return logFilePath;
    }

    private static void writeLine(String msg) {
        if(pw==null) {
            return;
        }

        // A separate local pattern with a 24-hour clock, used only for line prefixes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String time = format.format(new Date());

        try {
            pw.println(time +" " +msg );
            pw.flush();
        } catch (Exception e) {
        }

    }

    /**
     * Reads the storage state at the moment of the call; ensureLogDirs checks it again on its own.
     */
    private static int getStorageType(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 0;
        }
        return 1;
    }

    public static void init(Context context) {
        DX_LOG_STORAGE_CURRENT_TYPE = getStorageType();
        Log.v("DxLog", "init DX_LOG_STORAGE_CURRENT_TYPE : "+DX_LOG_STORAGE_CURRENT_TYPE);

        initLogDirs(context);
        ensureLogDirs();

        computeLogFilePath();
        openLogWriter();
    }

    private static void initLogDirs(Context context){

        // Internal path is filesDir/<package>/log; the external one is <external
        // storage>/Android/data/<package>/log.
        internalLogDir = context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName() + File.separator + "log";

        sdCardLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data" + File.separator + context.getPackageName() + File.separator + "log";

    }

    /**
     * Creates the internal directory each time, and the external one only while external storage
     * is mounted. If mkdirs fails, it deletes whatever sits at that path and tries once more.
     */
    private static void ensureLogDirs(){
        Log.v("DxLog", " DX_LOG_PATH_SDCARD_DIR : "+sdCardLogDir);

        ///data/data/{packageName}/files/{packageName}/log
        File internalLogDir1 = new File(internalLogDir);
        if(!internalLogDir1.isDirectory()) {
            if (!internalLogDir1.mkdirs()) {
                internalLogDir1.renameTo(internalLogDir1);
                internalLogDir1.delete();
                internalLogDir1.mkdirs();
            }
        }

        Log.v("DxLog", "===sd card===="+"createLogDir getExternalStorageState : "+Environment.getExternalStorageState());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardLogDir1 = new File(sdCardLogDir);
            if(!sdCardLogDir1.isDirectory()) {
                boolean ret = sdCardLogDir1.mkdirs();
                Log.v("DxLog", "===sd card===1="+"createLogDir ok : " + ret);
                if(!ret){
                    sdCardLogDir1.renameTo(sdCardLogDir1);
                    sdCardLogDir1.delete();

                    Log.v("DxLog", "===sd card=2==="+"createLogDir ok : " + sdCardLogDir1.mkdirs());
                }
            }
        }
    }

}

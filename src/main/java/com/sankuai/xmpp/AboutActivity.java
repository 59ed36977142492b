/*
 * Shows the about screen and offers two hidden maintenance actions. A strong shake opens a dialog
 * whose OK button renames the current log file and shares it through SelectPeersActivity. Shakes
 * are detected by an accelerometer listener that is registered only between onResume and onPause.
 * Three quick clicks start a file backup on a background thread. The dialog buttons, the sensor
 * listener and the backup runnable are small helper classes that call back into this activity.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import unnamed.ActivityTitleBar;
import unnamed.Subscribe;
import unnamed.MessageStateChangedEvent;
import unnamed.MessageState;

import com.sankuai.xmpp.utils.DxLogger;
import com.sankuai.xmpp.utils.DxLog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily on the first shake and then reused, so repeated shakes reshow one dialog
     * instead of stacking new ones.
     */
    private AlertDialog sendLogDialog;

    private SensorManager sensorManager;
    private SensorEventListener sensorListener = new SensorListener(this);

    /**
     * Uptimes of the last three clicks, oldest first; all zeros until three clicks have happened,
     * which keeps the check in onClick false at start.
     */
    private long[] clickTimestamps = new long[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTitleBar titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        setContentView(R.layout.about);
        titleBar.setCustomTitleView();
        titleBar.setTitle(R.string.about_dialog_title);
        titleBar.showBackButton();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // Paired with the unregister in onPause so shakes are only detected while this screen
            // is in front.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

    }
    @Subscribe
    public void onChangeMessageState(MessageStateChangedEvent msgresponse) {
        if (msgresponse.state == MessageState.STATE_ACK) {
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    final void showSendLogDialog() {
        if (sendLogDialog == null) {
            sendLogDialog = new AlertDialog.Builder(this).create();
            sendLogDialog.setTitle(R.string.send_log_dialog_title);
            // Outside taps do not dismiss it, so the user must choose OK or Cancel.
            sendLogDialog.setCanceledOnTouchOutside(false);
            sendLogDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(android.R.string.ok),
                    new SendLogClickListener(this));
            sendLogDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(android.R.string.cancel),
                    new CancelClickListener(this));
            sendLogDialog.show();
        } else {
            if (!sendLogDialog.isShowing()) {
                sendLogDialog.show();
            }
        }
    }

    final void sendLogFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setClass(this, SelectPeersActivity.class);
        intent.setType("text/plain");
        File logFile = new File(DxLogger.getLogFilePath());
        // The send-log path is updated before the deletion and rename below, so both use the new
        // value.
        DxLogger.updateSendLogFilePath();

        // 删除之前的发送日志
        File logDir = new File(DxLogger.getLogDir());
        if (logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            for (File file : files) {
                DxLog.logForObject(this,
                        "sendLogFile getAbsolutePath : " + file.getAbsolutePath());
                // Only regular files whose path ends in _android.txt are removed; directories and
                // other files stay.
                if (file.isFile() && file.getAbsolutePath().endsWith("_android.txt")) {
                    file.delete();
                }
            }
        }

        // 重命名成发送日志
        boolean res = logFile.renameTo(new File(DxLogger.getSendLogFilePath()));
        DxLog.logForObject(this, "sendLogFile res : " + res);

        // Only after a successful rename are the log files prepared again and the renamed file
        // attached as EXTRA_STREAM before the activity finishes; on failure only a toast is shown.
        if (res) {
            DxLogger.prepareLogFiles();
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(DxLogger.getSendLogFilePath())));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "log文件异常!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // three clicks within 500 ms start the mirror backup
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length-1);
        // Together with the shift above, the newest uptime goes into the last slot and the oldest
        // is dropped.
        clickTimestamps[clickTimestamps.length-1] = SystemClock.uptimeMillis();
        // Fires when the oldest of the three stored clicks is at most 500 ms old, e.g. clicks at
        // 1000, 1200 and 1400 ms give 1000 >= 1400 - 500 = 900, so the backup starts.
        if(clickTimestamps[0] >= SystemClock.uptimeMillis()-500) {
            final Context context = getApplicationContext();
            // The view stops taking clicks, so one burst starts one backup thread.
            view.setClickable(false);
            Toast.makeText(context, "see sdcard/examplecorp/xmpp/mirror", Toast.LENGTH_LONG).show();
            new Thread(new MirrorBackupRunnable(this, context)).start();
        }
    }
}

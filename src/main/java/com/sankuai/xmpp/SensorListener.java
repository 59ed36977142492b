/*
 * Accelerometer listener that logs all three readings and opens the send-log dialog whenever any
 * axis exceeds a fixed threshold.
 */
package com.sankuai.xmpp;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.sankuai.xmpp.utils.DxLog;

class SensorListener implements SensorEventListener {
    /**
     * Compared with the absolute acceleration in m/s² on each axis; gravity alone is about 9.8, so
     * a phone at rest stays below 14.
     */
    private static final int SENSOR_SHAKE = 14;
    final AboutActivity activity;

    SensorListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        DxLog.logForObject(this, "x轴方向的重力加速度" +x +  "；y轴方向的重力加速度" + y +  "；z轴方向的重力加速度" + z);
        if (Math.abs(x) > SENSOR_SHAKE || Math.abs(y) > SENSOR_SHAKE || Math.abs(z) > SENSOR_SHAKE) {
            activity.showSendLogDialog();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}

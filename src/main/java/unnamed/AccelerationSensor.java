/*
 * Watches sensor type 1 and tells its listener about a shake when the readings change fast enough.
 * register looks up the default sensor and listens at game rate. onSensorChanged takes at most one
 * sample per 100 ms, compares it with the previous sample, and then stores it as the new baseline.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerationSensor implements SensorEventListener
{
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Set only when a sensor was found and listening began; unregister clears it whenever a
	 * manager exists.
	 */
	private boolean registered;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastTime;
	private ShakeListener listener;

	public AccelerationSensor(SensorManager sensorManager)
	{
		this.sensorManager = sensorManager;
	}

	public void register()
	{
		if (sensorManager != null)
		{
			sensor = sensorManager.getDefaultSensor(1);
		}
		if (sensor != null)
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			registered = true;
		}
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public void unregister()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
			registered = false;
		}
	}

	public void setListener(ShakeListener accelerationListener)
	{
		this.listener = accelerationListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == 1)
		{
			long currentTime = System.currentTimeMillis();
			long durationTime = currentTime - lastTime;
			// lastTime starts at 0, so the first reading gives a huge duration and a near-zero
			// speed; that reading only seeds the baseline.
			if (durationTime > 100L)
			{
				float deltaX = values[0] - lastX;
				float deltaY = values[1] - lastY;
				float deltaZ = values[2] - lastZ;
				// Size of the change per millisecond, scaled by 10000: a change of 30 over 150 ms
				// gives 30 / 150 * 10000 = 2000, just enough to count as a shake.
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / durationTime * 10000.0;
				if (speed >= 2000.0)
				{
					listener.onShake();
				}
				lastX = values[0];
				lastY = values[1];
				lastZ = values[2];
				lastTime = currentTime;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}

/*
 * Turns shakes into a vibration and a listener callback, with a one-second pause after each shake.
 * start creates the acceleration sensor once and registers it. stop unregisters it, drops the
 * pending re-register message and cancels vibration. pause and resume stop and restart detection
 * only while it is active.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;

public class ShakeDetector
{
	Vibrator vibrator;
	private SensorManager sensorManager;
	ShakeListener listener;
	Handler handler = new ShakeHandler(this);
	AccelerationSensor sensor;
	private boolean shaking;

	public ShakeDetector(Context context)
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setListener(ShakeListener recordListener)
	{
		this.listener = recordListener;
	}

	public void start()
	{
		if (sensor == null)
		{
			sensor = new AccelerationSensor(sensorManager);
			sensor.setListener(new ShakeSensorListener(this));
		}
		if (!sensor.isRegistered())
		{
			sensor.register();
			shaking = true;
		}
	}

	public void stop()
	{
		shaking = false;

		if (handler.hasMessages(0))
		{
			handler.removeMessages(0);
		}
		if ((sensor != null) && (sensor.isRegistered()))
		{
			sensor.unregister();
		}
		vibrator.cancel();
	}

	public void resume()
	{
		if (shaking)
		{
			start();
		}
	}

	public void pause()
	{
		if (shaking)
		{
			stop();
			// stop cleared the flag; restoring it lets resume restart detection.
			shaking = true;
		}
	}
}

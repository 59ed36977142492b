/*
 * Ends the shake pause: any message cancels the vibration and re-registers the detector's sensor
 * if it exists.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ShakeHandler extends Handler
{
	final ShakeDetector detector;

	ShakeHandler(ShakeDetector detector)
	{
		super();
		this.detector = detector;
	}

	@Override
	public void handleMessage(Message msg)
	{
		detector.vibrator.cancel();
		if (detector.sensor != null)
		{
			detector.sensor.register();
		}
	}
}

/*
 * Reacts to a shake by silencing the sensor, vibrating twice, notifying the listener and
 * scheduling re-registration one second later.
 */
package unnamed;

class ShakeSensorListener implements ShakeListener
{
	final ShakeDetector owner;

	ShakeSensorListener(ShakeDetector owner)
	{
		this.owner = owner;
	}

	@Override
	public void onShake()
	{
		owner.sensor.unregister();
		// Pattern: no wait, 170 ms on, 500 ms off, 150 ms on; -1 means no repeat.
		owner.vibrator.vibrate(new long[]{0L, 170L, 500L, 150L}, -1);
		if (owner.listener != null)
		{
			owner.listener.onShake();
		}
		owner.handler.removeMessages(0);
		owner.handler.sendEmptyMessageDelayed(0, 1000L);
	}
}

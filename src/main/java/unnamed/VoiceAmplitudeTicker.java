/*
 * Polls for recording volume every 500 ms on the main thread by posting amplitude queries with the
 * session's chat type on the owner's bus, until stopped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class VoiceAmplitudeTicker implements Runnable
{
	final VoicePanelPlugin owner;
	private Handler handler;
	private long intervalMillis;

	VoiceAmplitudeTicker(VoicePanelPlugin owner)
	{
		this.owner = owner;
		intervalMillis = 500L;
		handler = new Handler(Looper.getMainLooper());
	}

	void start()
	{
		// Clearing first stops repeated starts from running parallel loops.
		stop();
		handler.postDelayed(this, intervalMillis);
	}

	void stop()
	{
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run()
	{
		handler.postDelayed(this, intervalMillis);
		owner.eventBus.post(new VoiceAmplitudeQuery(owner.session.getChatType()));
	}
}

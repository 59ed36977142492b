/*
 * Voice recording panel that drives recording through bus requests and sends finished clips as
 * chat messages. Starting posts a 180-second duration limit and a RECORD request; finishing or
 * timing out posts STOP, and cancelling posts CANCEL. Recorder results arrive at onRecordVoice,
 * which is subscribed only while the chat activity is started. A START result begins amplitude
 * polling whose answers feed the volume indicator, and a finished recording of at least one second
 * is sent. release stops polling and removes the lifecycle callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.xm.chatkit.panel.RecordPopWindow;
import com.sankuai.xmpp.AbstractChatActivity;
import com.sankuai.xmpp.utils.ToastUtils;

public class VoicePanelPlugin extends VoiceRecordPanel implements Application.ActivityLifecycleCallbacks, VoicePanelListener
{
	private AbstractChatActivity activity;
	/**
	 * In seconds; also sent to the recorder in milliseconds (180 * 1000 = 180000).
	 */
	private final int recordLimit = 180;
	MainThreadEventBus eventBus;
	private VoiceAmplitudeTicker ticker;
	private String extraInfo;
	ChatSession session;
	private AsyncEventBus sender;

	public VoicePanelPlugin(AbstractChatActivity activity, RecordPopWindow popup, AsyncEventBus sender, MainThreadEventBus eventBus, ChatSession session)
	{
		super(activity, popup);
		this.activity = activity;
		this.sender = sender;
		this.eventBus = eventBus;
		this.session = session;
		setMaxSeconds(recordLimit);
		setListener(this);
		ticker = new VoiceAmplitudeTicker(this);

		((Application)this.activity.getApplicationContext()).registerActivityLifecycleCallbacks(this);
	}

	public VoicePanelPlugin setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	public void onRecordTimeout(VoiceRecordPanel voiceRecordPanel)
	{
		ticker.stop();

		RecordVoiceRequest action = new RecordVoiceRequest();
		action.chatType = session.getChatType();
		action.action = RecordAction.STOP;
		eventBus.post(action);
	}

	@Override
	public void onRecordStart(VoiceRecordPanel voiceRecordPanel)
	{
		RecordVoiceDurationRequest scheduleType = new RecordVoiceDurationRequest();
		scheduleType.chatType = session.getChatType();
		scheduleType.type = recordLimit * 1000;
		eventBus.post(scheduleType);

		RecordVoiceRequest action = new RecordVoiceRequest();
		action.chatType = session.getChatType();
		action.action = RecordAction.RECORD;
		eventBus.post(action);

		activity.getMessageListFragment().scrollToLast();



	}

	@Override
	public void onRecordCancel(VoiceRecordPanel voiceRecordPanel)
	{
		ticker.stop();

		RecordVoiceRequest action = new RecordVoiceRequest();
		action.chatType = session.getChatType();
		action.action = RecordAction.CANCEL;
		eventBus.post(action);
	}

	@Override
	public void onRecordFinish(VoiceRecordPanel voiceRecordPanel)
	{
		ticker.stop();

		RecordVoiceRequest action = new RecordVoiceRequest();
		action.chatType = session.getChatType();
		action.action = RecordAction.STOP;
		eventBus.post(action);
	}

	@Override
	protected void release()
	{
		ticker.stop();

		((Application)activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

		super.release();
	}

	@Subscribe
	public void onRecordVoice(VoiceRecordResult recordingTask)
	{
		// Each end state stops the ticker, so amplitude queries cease.
		if (recordingTask.state == RecordState.START)
		{
			ticker.start();
			getStateListener().onRecordBegin();
		}
		else if (recordingTask.state == RecordState.FINSHED)
		{
			ticker.stop();
			getStateListener().onRecordEnd();
			// The duration is truncated to whole seconds: a length of 999 gives 0 and shows the
			// too-short toast, while 1500 gives 1 and is sent.
			if((short)(recordingTask.length / 1000) >= 1)
			{
				sendVoiceMessage(recordingTask);
			}
			else
			{
				ToastUtils.showToast("录音时间太短");
			}
		}
		else if (recordingTask.state == RecordState.ERROR)
		{
			ticker.stop();
			getStateListener().onRecordCancelled();

			ToastUtils.showToast("启动录音失败");
		}
	}

	@Subscribe
	public void onQueryVoiceAmplitude(VoiceAmplitudeHolder counter)
	{
		// Each answer to a ticker query is passed on as the current volume level.
		getStateListener().onVolumeLevel(counter.count);
	}

	private void sendVoiceMessage(VoiceRecordResult recordingTask)
	{
		ChatMessage message = new ChatMessage();
		ItemByTime tag = new ItemByTime();
		tag.entry = message;
		message.setId(session);
		message.setDirection(2);
		AudioBody audioBody = new AudioBody();
		// The recorded file is referenced by its absolute path; codec 0 and direction 2 are fixed
		// values.
		audioBody.filepath = recordingTask.file.getAbsolutePath();
		audioBody.codec = 0;
		// The same whole-second duration that passed the one-second check.
		audioBody.duration = (short) (recordingTask.length / 1000);
		message.setBody(audioBody);
		if (!TextUtils.isEmpty(extraInfo))
		{
			message.setExtra(extraInfo);
		}
		sender.post(tag);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		// Lifecycle callbacks are application-wide; only this plugin's own activity switches the
		// bus subscription, so results posted while it is stopped are not received.
		if(this.activity == activity)
		{
			eventBus.register(this);
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{

	}

	@Override
	public void onActivityPaused(Activity activity)
	{

	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		if(this.activity == activity)
		{
			eventBus.unregister(this);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{

	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{

	}
}

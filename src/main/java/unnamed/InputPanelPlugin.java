/*
 * Keyboard input panel for a chat screen that sends typed text, keeps the panel height across
 * sessions and reacts to send-status events. The constructor sizes the panel from a saved
 * preference, registers for activity lifecycle callbacks, and gets the main-thread bus from the
 * injector. The bus subscription is active only between the chat activity's start and stop. onInit
 * drops the lifecycle callbacks before the superclass runs. Panel operations queue a delayed
 * scroll of the message list, and voice and emoticon operations also send a statistics report.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.chatkit.panel.InputEditor;
import com.sankuai.xm.chatkit.panel.InputMode;
import com.sankuai.xm.chatkit.panel.PanelEvent;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;
import com.sankuai.xmpp.AbstractChatActivity;
import com.sankuai.xmpp.R;

import roboguice.RoboGuice;

public class InputPanelPlugin extends KeyboardPanelController implements Application.ActivityLifecycleCallbacks, KeyboardPanelListener
{
	/**
	 * 210 dp converted to pixels for this device; used as the minimum, the default and the
	 * fallback saved height.
	 */
	private final int defaultInputHeight;

	private String extraInfo;

	AbstractChatActivity chatActivity;

	private ChatSession session;

	private AsyncEventBus sender;

	private MainThreadEventBus eventBus;


	public InputPanelPlugin(AbstractChatActivity chatActivity, SoftMonitorLayout layout, ChatSession session, AsyncEventBus sender)
	{
		super(chatActivity);
		this.chatActivity = chatActivity;
		this.session = session;
		this.sender = sender;
		defaultInputHeight = com.sankuai.xmpp.utils.KeyboardUtils.dpToPx(getContext(), 210.0f);
		bindMonitorLayout(layout);
		setMinHeight(defaultInputHeight);
		setDefaultHeight(defaultInputHeight);
		// Restores the last height stored under input_height, or the default when none was saved.
		setPanelHeight(getSavedInputHeight());
		setListener(this);


		eventBus = RoboGuice.getInjector(getContext()).getInstance(MainThreadEventBus.class);

		((Application)this.chatActivity.getApplicationContext()).registerActivityLifecycleCallbacks(this);
	}

	public InputPanelPlugin setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	protected void onInit()
	{

		((Application)chatActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

		super.onInit();
	}

	@Override
	public void onHeightChanged(KeyboardPanelController keyboardPanelController, int height)
	{
		// Each height change is written straight to preferences with a synchronous commit.
		updatePanelHeight(height);
	}

	@Override
	public void onStateChanged(KeyboardPanelController keyboardPanelController, InputMode vlInputMode)
	{
	}

	@Override
	public void onOperation(KeyboardPanelController keyboardPanelController, PanelEvent pcEventType)
	{
		switch (pcEventType)
		{
			case SWITCH_VOICE:
				StatisticsTrackerProvider.getInstance().report(InputPanelPlugin.class, "plugin_语音");
				refreshMessageList();
				break;
			case CLOSE_SMILEYS:
			case OPEN_SMILEYS:
				// Opening and closing emoticons share one report key.
				StatisticsTrackerProvider.getInstance().report(InputPanelPlugin.class, "plugin_表情");
				refreshMessageList();
				break;
			case SEND:
				sendTextMessage();
				break;
			case FOCUS_EDIT:
			case CLOSE_PLUGINS:
			case OPEN_PLUGINS:
			case SWITCH_TEXT:
				refreshMessageList();
				break;
		}
	}

	private int getSavedInputHeight() {
		return com.sankuai.xmpp.utils.PreferenceHelper.getPreferences(getContext()).getInt("input_height", defaultInputHeight);
	}

	private void updatePanelHeight(int height)
	{
		com.sankuai.xmpp.utils.PreferenceHelper.getPreferences(getContext()).edit().putInt("input_height", height).commit();
	}

	private void sendTextMessage() {
		InputEditor editText = getSendPanel().getInputPanel().getEditView();
		String msg = editText.getText().toString();
		// The editor is cleared before validation, so rejected whitespace-only input is discarded
		// too.
		editText.setText("");
		// Whitespace is stripped only for this check and the message keeps the original text: "
		// hi " is sent with its spaces, while "   " is rejected with a toast.
		if (!TextUtils.isEmpty(msg.replaceAll("\\s", "")))
		{
			ItemByTime tag = new ItemByTime();
			ChatMessage message = new ChatMessage();
			tag.entry = message;
			message.setId(session);
			message.setDirection(1);
			TextSpan textSpan = new TextSpan();
			textSpan.text = msg;
			message.setBody(textSpan);
			if (!TextUtils.isEmpty(extraInfo)) {
				message.setExtra(extraInfo);
			}
			sender.post(tag);
		}
		else
		{
			Toast.makeText(chatActivity, R.string.ui_dialog_send_unalloed, Toast.LENGTH_LONG).show();
		}
	}

	private void refreshMessageList()
	{
		// Each call queues another scroll; earlier pending ones are not removed.
		getHandler().postDelayed(new MessageListScroller(this), 200L);
	}

	@Subscribe
	public void onMessagePreSend(SendMessageResult filter)
	{
		// filter.status carries the pre-send status. 0 and 2 show nothing; any unlisted code shows
		// a generic retry toast that includes the code.
		switch (filter.status)
		{
			case 0:
			case 2:
			{
				break;
			}
			case 3:
			{
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
				break;
			}
			case 5:
			{
				Toast.makeText(getContext(), "文件过大，不支持发送", Toast.LENGTH_LONG).show();
				break;
			}
			case 6:
			{
				Toast.makeText(getContext(), "不支持的文件类型", Toast.LENGTH_LONG).show();
				break;
			}
			case 994:
			{
				// The soft keyboard is hidden before the dialog appears; the dialog's single
				// button has no listener, so it only dismisses the dialog.
				com.sankuai.xmpp.utils.KeyboardUtils.hideSoftInput(chatActivity);
				AlertDialog.Builder dialog = new AlertDialog.Builder(chatActivity)
						.setTitle(R.string.pulgin_mail_limit_title)
						.setMessage(R.string.pulgin_mail_limit_message)
						.setNegativeButton(R.string.menu_item_note, null);
				dialog.create().show();
				break;
			}
			default:
				Toast.makeText(getContext(), "消息未发送，请稍后重试(" + filter.status + ")", Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		// Lifecycle callbacks are application-wide, so only this plugin's own chat activity
		// switches the bus subscription on or off.
		if(chatActivity == activity)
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
		if(chatActivity == activity)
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

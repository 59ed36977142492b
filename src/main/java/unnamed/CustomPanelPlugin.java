/*
 * Emoticon panel that sends the chosen emoticon as a chat message. Parsers and per-group views
 * come from the shared ChatPanelManager. On selection, an EmotionBody is wrapped in a ChatMessage
 * for the session, given the optional extra info, and posted on the async bus.
 */
package unnamed;

import android.text.TextUtils;

import com.sankuai.xm.chatkit.panel.SmileyStyle;
import com.sankuai.xm.chatkit.panel.SmileyParser;
import com.sankuai.xmpp.AbstractChatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPanelPlugin extends SmileyPanel implements SmileySelectListener
{
	private AbstractChatActivity activity;
	private AsyncEventBus sender;
	private ChatSession session;
	private String extraInfo;

	public CustomPanelPlugin(AbstractChatActivity activity, AsyncEventBus sender, ChatSession session)
	{
		super(activity, ChatPanelManager.getInstance(activity));
		this.activity = activity;
		this.sender = sender;
		this.session = session;
		setListener(this);
	}

	public CustomPanelPlugin setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	protected Map<SmileyGroup, SmileyParser> getSmileyParsers()
	{
		return ChatPanelManager.getInstance(getContext()).getPanelMap();
	}

	@Override
	protected Map<SmileyGroup, SmileyStyle> getSmileyAdapters()
	{
		List<ViewPanelItem> list = ChatPanelManager.getInstance(getContext()).getItems();
		// Returns null, not an empty map, when there are no items or none of them carries a view.
		Map<SmileyGroup, SmileyStyle> result = null;
		if (!CollectionUtils.isNullOrEmpty(list))
		{
			Map<SmileyGroup, SmileyStyle> viewMap = new HashMap<SmileyGroup, SmileyStyle>();
			for (ViewPanelItem item : list)
			{
				if (item.view != null)
				{
					viewMap.put(item, item.view);
				}
			}
			if (!viewMap.isEmpty())
			{
				result = viewMap;
			}
		}
		return result;
	}

	@Override
	public void onSmileySelected(SmileyPanel smileyPanel, String smileyValue, SmileyGroup smileyGroup)
	{
		EmotionBody body = new EmotionBody();
		body.category = smileyGroup.title;
		body.name = smileyValue;
		// The group's extra is cast to String, so it must be a String or null.
		body.type = (String) smileyGroup.extra;

		ItemByTime tag = new ItemByTime();
		ChatMessage message = new ChatMessage();
		message.setId(session);
		message.setDirection(11);
		message.setBody(body);
		// Empty or null extra info leaves the message's extra unset.
		if (!TextUtils.isEmpty(extraInfo)) {
			message.setExtra(extraInfo);
		}

		tag.entry = message;
		sender.post(tag);
	}
}

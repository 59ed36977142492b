package unnamed;

import com.sankuai.xmpp.MessageListFragment;

/**
 * Runnable queued by the input panel that scrolls the chat's message list to the last item, if the
 * list fragment exists.
 */
class MessageListScroller implements Runnable
{
	final InputPanelPlugin plugin;

	MessageListScroller(InputPanelPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void run()
	{
		MessageListFragment messageListFragment = plugin.chatActivity.getMessageListFragment();
		if (messageListFragment != null) {
			messageListFragment.scrollToLast();
		}
	}
}

package unnamed;

public class UpdateChatStateTask implements Runnable
{
	private long			chatId		= 0;
	private GroupListItem	chatState	= null;

	public UpdateChatStateTask(long chatId)
	{
		this.chatId = chatId;
	}

	public UpdateChatStateTask(long chatId, GroupListItem state)
	{
		this.chatId = chatId;
		this.chatState = state;
	}

	@Override
	public void run()
	{
		// A caller's item is reused, so its gid and state are overwritten.
		if (chatState == null)
		{
			chatState = new GroupListItem();
		}

		chatState.gid = this.chatId;
		// state is always forced to 1.
		chatState.state = 1;

		GListTable table = DBService2.getInstance().getSessionStore();
		if (table != null)
		{
			table.addGListItem(chatState);
		}
	}
}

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
		// A caller's item is reused, so its gid and type are overwritten.
		if (chatState == null)
		{
			chatState = new GroupListItem();
		}

		chatState.gid = this.chatId;
		// type is always forced to 1 (a type-0 item would not be stored).
		chatState.type = 1;

		GListTable table = ImDBService.getInstance().getGListTable();
		if (table != null)
		{
			table.addGListItem(chatState);
		}
	}
}

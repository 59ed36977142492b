package unnamed;

/**
 * Merges one message into the chat list entry for its chat, keeping the unread count and update
 * flags in step.
 */
public class UpdateChatTask implements Runnable
{
	private MsgInfo				chatInfo	= null;
	private Runnable			callback	= null;

	public UpdateChatTask(MsgInfo info, Runnable callback)
	{
		this.chatInfo = info.copy();
		this.callback = callback;
	}

	@Override
	public void run()
	{
		if (ImDBService.getInstance().getChatListStore() == null)
			return;

		// Chat type 2 is treated as a group.
		boolean isGroup = chatInfo.category == 2;
		boolean isCurrent = ChatService.getInstance().isCurrentChat(chatInfo.slId, chatInfo.peerAppid, isGroup);
		// the chat list's tasks run on the pool, a few at a time: the merge holds the store's lock,
		// or the login's chat list sync and this message may both read no entry and the later
		// write drop the other's unread count
		synchronized (ImDBService.getInstance().getChatListStore())
		{
			ChatListInfo newChat = MessageConverter.toRecord(chatInfo);
			ChatListInfo oldChat = ImDBService.getInstance().getChatListStore().getChat(newChat.key);
			if (oldChat == null)
			{
				// Only msgStatus 7 (received, unread) counts toward unread.
				if (chatInfo.msgStatus == 7)
				{
					newChat.unread = 1;
					newChat.reserve32_5 = 2;
				}
				if (isCurrent)
				{
					newChat.unread = 0;
				}
				ImDBService.getInstance().getChatListStore().addChatItem(newChat);
			}
			else if (oldChat.cts < newChat.cts)
			{
				// newer message: carry over the stored unread count
				if (chatInfo.msgStatus == 7)
				{
					newChat.unread = 1;
				}
				else
				{
					newChat.unread = 0;
				}
				// Example: stored count 3 plus a new type-7 message gives 4.
				newChat.unread += oldChat.unread;
				newChat.reserve32_5 = 4095;

				if (isCurrent)
				{
					newChat.unread = 0;
				}

				ImDBService.getInstance().getChatListStore().addChatItem(newChat);

			}
			else if (oldChat.cts == newChat.cts && oldChat.msgid == newChat.msgid)
			{
				// Same timestamp and msgId: the entry is rewritten with flag 1024.
				newChat.reserve32_5 = 1024;
				// a received unread last message counts at least itself (the login's chat list sync
				// writes its row with none)
				if (chatInfo.msgStatus == 7 && oldChat.unread == 0)
				{
					newChat.unread = 1;
					newChat.reserve32_5 |= 2;
				}
				// 在当前正会话中，不更新未读消息的数量
				if (isCurrent)
				{
					newChat.unread = 0;
					newChat.reserve32_5 |= 2;
				}
				ImDBService.getInstance().getChatListStore().addChatItem(newChat);
			}
			else
			{
				// An older message only bumps the stored unread count, and only for type 7; other
				// types write nothing.
				if (chatInfo.msgStatus == 7)
				{
					oldChat.unread++;
					oldChat.reserve32_5 = 2;
					if (isCurrent)
					{
						oldChat.unread = 0;
					}
					ImDBService.getInstance().getChatListStore().addChatItem(oldChat);
				}
			}
		}

		// Runs after any store update, also when nothing was written; skipped when the chat list
		// store is null.
		if (callback != null)
		{
			callback.run();
		}
	}
}

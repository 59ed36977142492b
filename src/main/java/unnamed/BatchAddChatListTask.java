/*
 * Merges a batch of messages into the chat list store, one entry per chat key, then hands the
 * written entries to the app listener. A message is written only if its chat has no entry or the
 * stored entry is older, so an older or equal-time message never replaces a newer one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BatchAddChatListTask implements Runnable
{
	private List<MsgInfo>	msgs	= null;
	private ImClient		session	= null;
	private boolean			notify	= false;

	public BatchAddChatListTask(ImClient session, List<MsgInfo> msgs, boolean notify)
	{
		this.msgs = msgs;
		this.session = session;
		this.notify = notify;
	}

	@Override
	public void run()
	{
		if (msgs == null || msgs.isEmpty())
		{
			return;
		}

		ChatListStore store = ImDBService.getInstance().getChatListStore();
		if (store != null)
		{
			ImLog.debug("DBBatchAddChatListTask.run");

			List<ChatListInfo> records = new ArrayList<ChatListInfo>();
			ArrayList<ImMessageInfo> messages = new ArrayList<ImMessageInfo>();

			// merged under the store's lock, as the other chat list tasks on the pool (UpdateChatTask)
			synchronized (store)
			{
				for (MsgInfo msg : msgs)
				{
					ChatListInfo record = MessageConverter.toRecord(msg);

					ChatListInfo cached = store.getChat(record.key);
					if (cached == null)
					{
						record.reserve32_5 = 4095;
						records.add(record);
						messages.add(MessageConverter.fromRecord(record));
					}
					else if (cached.cts < record.cts)
					{
						// A newer message on a known chat keeps the stored unread count. For
						// example, a stored entry with cts 100 and unread 3 plus an incoming cts
						// 120 writes the new entry with unread 3, while an incoming cts 100 is
						// dropped.
						record.reserve32_5 = 4095;
						record.unread = cached.unread;

						records.add(record);
						messages.add(MessageConverter.fromRecord(record));
					}
				}

				if (records.size() > 0)
				{
					store.addChatItems(records);
				}
			}

			// The listener runs outside the lock, and only when the task was built with notify
			// set.
			if (session != null && notify && !messages.isEmpty())
			{
				session.getAppInfo().getListener().onPending(messages);
			}
		}
	}
}

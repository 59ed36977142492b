/*
 * Stores a batch of group messages chat by chat. Messages are grouped by slId, each chat's cache
 * is loaded if needed, each group's messages are added in one call, and, when notify is set, their
 * ids are acked through the session. All lists are cleared at the end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BatchAddGrpMsgTask implements Runnable
{
	private ArrayList<MsgInfo>		msgs	= null;
	private ImClient		session	= null;
	private boolean					notify	= false;

	public BatchAddGrpMsgTask(ArrayList<MsgInfo> msgs, ImClient session,
			boolean notify)
	{
		// Copied, so the final clear empties only the task's own list and not the caller's.
		this.msgs = new ArrayList<MsgInfo>(msgs);
		this.session = session;
		this.notify = notify;
	}

	@Override
	public void run()
	{
		if (msgs == null && msgs.isEmpty()
				|| ImDBService.getInstance().getGroupMsgCache() == null)
		{
			return;
		}

		HashMap<Long, ArrayList<MsgInfo>> groups = new HashMap<Long, ArrayList<MsgInfo>>();

		ImLog.debug("DBBatchAddGrpMsgTask.run");

		// group the messages by chat
		for (int i = 0; i < msgs.size(); i++)
		{
			MsgInfo msg = msgs.get(i);
			// For slIds 5, 5, 9 this gives two batches: 5 with two messages and 9 with one.
			if (!groups.containsKey(msg.slId))
			{
				ArrayList<MsgInfo> rows = new ArrayList<MsgInfo>();
				rows.add(msg);
				groups.put(msg.slId, rows);
			}
			else
			{
				groups.get(msg.slId).add(msg);
			}
		}

		for (Map.Entry<Long, ArrayList<MsgInfo>> entry : groups.entrySet())
		{
			long group = entry.getKey();

			if (!ImDBService.getInstance().getGroupMsgCache().isCached(group))
			{
				// The cache is loaded before the add, as SendGroupMsgTask also does.
				ImDBService.getInstance().getGroupMsgCache().loadGrpMsgs(group, 0L);
			}

			int result = ImDBService.getInstance().getGroupMsgCache()
					.addGrpMsgs(group, entry.getValue());

			if (notify && session != null)
			{
				// The messages are acked to the server only once they are stored (addGrpMsgs
				// returns 1).
				if (result == 1)
				{
					ArrayList<Long> users = new ArrayList<Long>();

					for (MsgInfo msg : entry.getValue())
					{
						users.add(msg.msgId);
					}

					session.sendAckGroupMsgs(users);
				}
			}

			entry.getValue().clear();
		}
		groups.clear();
		msgs.clear();
	}
}

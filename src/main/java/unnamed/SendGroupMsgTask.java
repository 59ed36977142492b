/*
 * Loads the group's messages into the group cache if they are missing, then adds the message. It
 * reports status 2 with the message id to the listener only when addGrpMsg returns 1. It passes
 * the converted message to the app listener only when a session and notify were given, which no
 * constructor combines with a listener.
 */
package unnamed;

public class SendGroupMsgTask implements Runnable
{
	private MsgInfo			msgInfo	= null;
	private boolean			notify	= false;
	private ImClient	session	= null;
	private MessageHandler	listener = null;

	public SendGroupMsgTask(ImClient session, MsgInfo msgInfo, boolean notify)
	{
		this.session = session;
		this.msgInfo = msgInfo;
		this.notify = notify;
	}

	public SendGroupMsgTask(MsgInfo msgInfo)
	{
		this.msgInfo = msgInfo;
	}
	
	public SendGroupMsgTask(MessageHandler listener, MsgInfo msgInfo)
	{
		this.msgInfo = msgInfo;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		if (ImDBService.getInstance().getGroupMsgCache() == null)
		{
			return;
		}
		if (!ImDBService.getInstance().getGroupMsgCache().isCached(msgInfo.slId))
		{
			ImDBService.getInstance().getGroupMsgCache().loadGrpMsgs(msgInfo.slId,
					0L);
		}

		int result = ImDBService.getInstance().getGroupMsgCache().addGrpMsg(msgInfo);
		
		if (listener != null)
		{
			if (result == 1)
			{
				listener.onStatus(2, msgInfo.msgId);
			}
		}

		// group message notification
		if (notify && session != null)
		{
			session.getAppInfo().getListener().onItem(MessageConverter.toContent(msgInfo));
		}
	}
}

/*
 * Saves one one-to-one message into the message store, first loading the chat's stored messages
 * into the cache if they are not there. The listener gets status 1 with the message id only when
 * addMsg returns 1. The app listener gets the message only for tasks built with a session and
 * notify set, and no constructor sets both a listener and notify.
 */
package unnamed;

public class SendC2CMsgTask implements Runnable
{
	private MsgInfo			msgInfo	= null;
	private boolean			notify	= false;
	private ImClient	session	= null;
	private MessageHandler	listener = null;

	public SendC2CMsgTask(ImClient session, MsgInfo msgInfo, boolean notify)
	{
		this.session = session;
		this.msgInfo = msgInfo;
		this.notify = notify;
	}

	public SendC2CMsgTask(MsgInfo msgInfo)
	{
		this.msgInfo = msgInfo;
	}

	public SendC2CMsgTask(MessageHandler listener, MsgInfo msgInfo)
	{
		this.msgInfo = msgInfo;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		if (ImDBService.getInstance().getMsgStore() == null)
		{
			return;
		}
		// A one-to-one chat is looked up by slId and peerAppid; loadMsgs takes them peerAppid first.
		if (!ImDBService.getInstance().getMsgStore().hasCache(msgInfo.slId, msgInfo.peerAppid))
		{
			ImDBService.getInstance().getMsgStore().loadMsgs(msgInfo.peerAppid, msgInfo.slId, 0L);
		}

		int result = ImDBService.getInstance().getMsgStore().addMsg(msgInfo);

		if (listener != null)
		{
			if (result == 1)
			{
				listener.onStatus(1, msgInfo.msgId);
			}
						
		}

		// c2c message notification
		if (notify && session != null)
		{
			session.getAppInfo().getListener().onItem(MessageConverter.toContent(msgInfo));
		}
	}
}

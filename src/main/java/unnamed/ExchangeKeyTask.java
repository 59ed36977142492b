/*
 * Runs the key exchange on a worker after LoginLink.onCode. On success it sets option 2 on the
 * link. If the exchange could not be sent, it posts DisconnectedTask when the link is down and
 * ConnectedTask when it is still up.
 */
package unnamed;

/**
 * 交换秘钥
 */
public class ExchangeKeyTask extends TimedTask {

	final LoginLink owner;

	private LoginManager host = null;

	public ExchangeKeyTask(LoginLink owner, LoginManager host) {
		super("ExchangeKeyTask");
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		super.run();
		try {
			if (owner.exchangeKey()) {
				owner.mLink.setOption(2, 10000);
			} else {
				if (!owner.mLink.isConnected()) {
					// Both follow-up tasks take owner.host; onCode builds this task with that same
					// host.
					DisconnectedTask task = new DisconnectedTask(owner, owner.host);
					HighPriorityWorker.getInstance().post(task);
				} else {
					ConnectedTask task = new ConnectedTask(owner, owner.host);
					HighPriorityWorker.getInstance().post(task);
				}
			}
		} catch (Exception e) {
			ProtoLog.error("LoginLink.ExchangeKeyTask.run, e=" + e.getMessage());
		}
	}

}

/*
 * Posted by LoginLink.onError and ExchangeKeyTask, it closes the current link on a worker thread,
 * resets the ping state and then tells the host it is disconnected. The host is told even when no
 * link is held.
 */
package unnamed;

/**
 * 断开连接任务
 */
public class DisconnectedTask extends TimedTask {

	final LoginLink owner;
	private LoginManager host = null;

	public DisconnectedTask(LoginLink owner, LoginManager host) {
		super("LoginLink.DisconnectedTask");
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		ProtoLog.info("LoginLink.DisconnectedTask.run.");
		try {
			if (owner.mLink != null) {
				if (owner.mLink.isConnected()) {
					owner.mLink.close();
				}

				// 取消定时器, 延迟至下次连接定时器在启动
				owner.mLink.startTimer(4);
				owner.mLink.startTimer(0);
				owner.mLink.startTimer(3);
				// Zeroing the miss count and last ping time keeps the type 4 check in
				// LoginLink.onProgress from counting misses left over from the old connection.
				owner.pingMissCount = 0;
				owner.lastPingTime = 0;
			}
			// Runs whether or not mLink was null, so the host always hears about the disconnect
			// unless an earlier step throws.
			host.onDisconnected();
		} catch (Exception e) {
			ProtoLog.error("LoginLink.DisconnectedTask.run, e=" + e.getMessage());
		}
	}

}

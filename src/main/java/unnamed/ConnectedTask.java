/*
 * Posted by ExchangeKeyTask (when the key exchange could not be sent but the link is still up) and
 * by startConnectedTask. It tells the host the link is up, then sets option 0 and starts timer 2
 * on the shared link.
 */
package unnamed;

/**
 * 连接成功任务
 */
public class ConnectedTask extends TimedTask {

	final LoginLink owner;

	/**
	 * 与登陆交互管理类
	 */
	private LoginManager host = null;

	public ConnectedTask(LoginLink owner, LoginManager host) {
		super("LoginLink.ConnectedTask");
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		ProtoLog.info("LoginLink.ConnectedTask.run.");
		try {
			// The host is notified first; if onConnected throws, the option and timer calls are
			// skipped and only the error is logged.
			host.onConnected();
			owner.mLink.setOption(0, 240000);
			owner.mLink.startTimer(2);
		} catch (Exception e) {
			ProtoLog.error("LoginLink.ConnectedTask.run, e=" + e.getMessage());
		}
	}
}

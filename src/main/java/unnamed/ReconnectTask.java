/*
 * Performs a delayed reconnect scheduled by LoginLink.reconnect. Depending on the host's status
 * and the network state, it does nothing, reports a disconnect, or closes and reopens the host's
 * connection. LoginLink creates one instance and reposts it for each attempt.
 */
package unnamed;

/**
 * 重连任务
 */
public class ReconnectTask extends TimedTask {

	final LoginLink owner;

	/**
	 * 与登陆交互管理类
	 */
	private LoginManager host = null;

	public ReconnectTask(LoginLink owner, LoginManager host) {
		super("LoginLink.ReconnectTask");
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		ProtoLog.info("LoginLink.ReconnectTask.run");
		try {
			// Cleared first so reconnect can schedule this task again even if the rest of run
			// throws.
			owner.mReconnTaskPosted = false;
			final int status = host.getStatus();
			// Status 7, logged as kick-off, skips reconnecting entirely.
			if (status == 7) {
				ProtoLog.info("LoginLink.ReconnectTask.run, status==STATUS_KICKOFF, do nothing.");
				// do nothing
			} else if (!NetworkMonitor.isConnected(host.getContext().getContext())) {
				ProtoLog.info("LoginLink.ReconnectTask.run, NET_NONE");
				// Passing the current mLinkId lets onError pass its id check and post a
				// DisconnectedTask.
				owner.onError(owner.mLinkId);
			} else if (owner.mLink != null && (status == 2 || status == 3 || status == 4)) {
				ProtoLog.info("LoginLink.ReconnectTask.run, do nothing for status= " + status);
				// do nothing
			} else {
				ProtoLog.info("LoginLink.ReconnectTask.run, really connect. ip=" + host.getServerInfo().providerName + ", port=" + (int) host.getServerInfo().providerType);
				host.getConnection().close();
				// In the develop environment the address comes from the provider's host and port
				// instead of providerName and providerType.
				if (ConfigManager.getInstance().getConfig() == EnvType.ENV_DEVELOP) {// 测试环境
					host.getConnection().connect(host.getServerInfo().provider.getHost(), host.getServerInfo().provider.getPort());
				} else {
					host.getConnection().connect(host.getServerInfo().providerName, host.getServerInfo().providerType);
				}

				host.onConnecting();
			}
		} catch (Exception e) {
			ProtoLog.error("LoginLink.ReconnectTask.run, e=" + e.getMessage());
		}
	}
}

/*
 * Acts on the LoginManager's current status. Statuses 3 and 4 are left alone. Statuses 2 and 6
 * start a login, setting status 3 on success or status 5 plus a login reset on failure. Any other
 * status closes the connection and sets status 0.
 */
package unnamed;

public class LoginTask extends TimedTask {
	private LoginManager connection = null;
	private long uid = 0L;

	public LoginTask(LoginManager connection, long uid) {
		super("LoginTask");
		this.connection = connection;
		this.uid = uid;
	}

	@Override
	public void run() {
		super.run();
		
		int status = this.connection.getStatus();
		ProtoLog.info("LoginTask.run, uid/status=" + this.uid + "/" + status);

		// do/while(false) gives each handled status a break that skips the close at the end.
		do {
			if (status == 4
					|| status == 3) {
				ProtoLog.info("LoginTask.run, already loginging, status="
						+ status);
				break;
			}

			if (status == 2
					|| status == 6) {
				if (false == this.connection.getConnection().startLogin()) {
					ProtoLog.info("LoginTask.run, mLoginMgr.getLoginLink().startLogin() failed");
					
					this.connection.setStatus(5);
					
					this.connection.getConnection().resetLogin();
				} else {
					this.connection.setStatus(3);
				}

				break;
			}

			ProtoLog.error("LoginTask.run, status!=STATUS_CONNECTED, something is wrong, status="	+ status);

			this.connection.getConnection().close();
			this.connection.setStatus(0);
		} while (false);
	}
}

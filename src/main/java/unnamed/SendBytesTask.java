/*
 * Sends one byte array over the LoginManager's connection after the base TimedTask run; when not
 * connected, the data is logged and dropped.
 */
package unnamed;

public class SendBytesTask extends TimedTask {
	private LoginManager connection = null;
	private byte[] data = null;

	public SendBytesTask(LoginManager connection, byte[] data) {
		super("SendTask");
		this.connection = connection;
		this.data = data;
	}

	@Override
	public void run() {
		super.run();

		if (!this.connection.getConnection().isConnected()) {
			ProtoLog.error("SendTask.run, not connected yet.");
			return;
		}

		this.connection.getConnection().send(this.data);
	}
}

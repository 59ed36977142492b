/*
 * Task that, after the base TimedTask run, hands one command's uid, command number and payload to
 * LoginManager.dispatchProto.
 */
package unnamed;

public class ProtoDataTask extends TimedTask {
	private LoginManager connection = null;
	private long uid = 0L;
	private int command = 0;
	private byte[] payload = null;

	public ProtoDataTask(LoginManager connection, long uid, int command,
			byte[] payload) {
		super("ProtoTask");

		this.connection = connection;
		this.uid = uid;
		this.command = command;
		this.payload = payload;
	}

	@Override
	public void run() {
		super.run();

		this.connection.dispatchProto(this.uid, this.command, this.payload);
	}
}

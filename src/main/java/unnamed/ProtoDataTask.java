package unnamed;

/**
 * Passes uid, command and payload on to dispatchProto when the task runs.
 */
public class ProtoDataTask extends TimedTask {
	private LoginManager connection = null;
	private long uid = 0L;
	private int command = 0;
	private byte[] payload = null;

	public ProtoDataTask(LoginManager connection2, long uid2, int command2,
			byte[] payload2) {
		super("ProtoTask");

		this.connection = connection2;
		this.uid = uid2;
		this.command = command2;
		this.payload = payload2;
	}

	@Override
	public void run() {
		super.run();

		this.connection.dispatchProto(this.uid, this.command, this.payload);
	}
}

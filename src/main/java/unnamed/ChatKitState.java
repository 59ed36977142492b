/*
 * Wraps an int count that starts at zero and is read through getCount.
 */
package unnamed;

public class ChatKitState {

	private int count = 0;

	/**
	 * Package-private, so only code in this package, such as ChatKitConfig, creates one.
	 */
	ChatKitState() {
	}

	public int getCount() {
		return count;
	}
}

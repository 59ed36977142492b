/*
 * Keeps one process-wide instance, created when the class loads, that reports an enabled flag
 * (true), a fixed tag string and one shared ChatKitState; nothing here changes them.
 */
package unnamed;

public class ChatKitConfig {

	private static ChatKitConfig INSTANCE = new ChatKitConfig();

	private boolean enabled = true;

	private String tag = "vendor.chatkit";

	private ChatKitState counter = new ChatKitState();

	private ChatKitConfig() {
    }

	public static ChatKitConfig getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTag() {
		return tag;
	}

	public ChatKitState getCounter() {
		return counter;
	}
}

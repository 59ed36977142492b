package unnamed;

/**
 * Pairs a ChatType with a string key; both start null.
 */
public class VideoFolderResult {
	public ChatType chatType;
	public String key;
}

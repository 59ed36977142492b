package unnamed;

/**
 * Pairs a ChatType with its video folder; both start null.
 */
public class VideoFolderResult {
	public ChatType chatType;
	public String videoFolder;
}

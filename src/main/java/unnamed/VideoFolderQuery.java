/*
 * Carries one ChatType, which is null until set.
 */
package unnamed;

public class VideoFolderQuery {
    public ChatType chatType;
}

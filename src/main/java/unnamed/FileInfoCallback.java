package unnamed;

/**
 * A callback interface to get file information.
 */
public interface FileInfoCallback {
    /**
     * The argument type carries only the name, timestamp and size.
     */
    void onFileInfo(FileInfo4 fileInfo);
}

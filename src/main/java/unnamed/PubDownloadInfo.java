package unnamed;

/**
 * The local copy of a public-account file message: where the file already lies on the device, if
 * it does.
 */
public class PubDownloadInfo {
    public String filePath;
}

package unnamed;

/**
 * Chat type plus message uuid, url and file path; all start null.
 */
public class DownloadFileRequest {
    public ChatType chatType;
    public String msgUuid;
    public String url;
    public String filePath;
}

package unnamed;

/**
 * Schedule plus title, location and description text; all start null.
 */
public class DownloadFileRequest {
    public ChatType chatType;
    public String title;
    public String location;
    public String description;
}

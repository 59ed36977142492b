package unnamed;

/**
 * Schedule plus title, location and description text; all start null.
 */
public class DownloadFileRequest {
    public ChatType schedule;
    public String title;
    public String location;
    public String description;
}

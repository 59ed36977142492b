package unnamed;

/**
 * State of one started download, stored in DownloadManager2.taskMap under its url.
 */
public class TaskInfo {
    public boolean paused;
    public boolean created;
    public int status = 1;
    public String url;
    public String filePath;
    public String extra;
    public boolean addQueue = true;
    public int errorCode;
}

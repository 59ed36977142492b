package unnamed;

/**
 * State of one started download, stored under its url in PubDownloadManager.taskMap and
 * DownloadManager.taskStates.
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
    /** Percent downloaded, 0 to 100. */
    public int progress;
}

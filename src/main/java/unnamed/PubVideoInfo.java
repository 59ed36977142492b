package unnamed;

/**
 * The body of a public-account video message (type 3): the video and its screenshot, each by url
 * and local path, their access token, duration, size in bytes, frame size and the time it was
 * taken.
 */
public class PubVideoInfo {
    public String videoUrl = "";
    public String screenshotUrl = "";
    public String videoPath = "";
    public String screenshotPath = "";
    public String token = "";
    public int duration = 0;
    public int size = 0;
    public short width = 0;
    public short height = 0;
    public long timestamp = 0;
}

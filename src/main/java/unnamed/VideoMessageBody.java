/*
 * Data holder for a video message: URLs, local paths, dimensions, timestamp, size and duration.
 */
package unnamed;

public class VideoMessageBody {

    public String videoUrl;
    public String screenshotUrl;
    public String videoPath;
    public String screenshotPath;
    public short width;
    public short height;
    public long timestamp;
    public int size;
    public int duration;

}

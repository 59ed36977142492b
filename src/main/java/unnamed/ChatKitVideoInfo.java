/*
 * Holds the URLs and paths of a video and its screenshot, along with duration, size, width, height
 * and a timestamp. toString prints all nine fields in the order they are declared. Width and
 * height are shorts, so neither can exceed 32767.
 */
package unnamed;

public class ChatKitVideoInfo {
    public String videoUrl;
    public String screenshotUrl;
    public int duration;
    public int size;
    public short width;
    public short height;
    public String videoPath;
    public String screenshotPath;
    public long timestamp;

    @Override
    public String toString() {
        return "ChatKitVideoInfo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", screenshotUrl='" + screenshotUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", screenshotPath='" + screenshotPath + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}

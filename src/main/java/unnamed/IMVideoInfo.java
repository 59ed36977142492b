/*
 * Plain holder for a video message. It keeps the remote video and screenshot URLs and their local
 * paths, the duration and size, the width and height as shorts, a timestamp and a token. toString
 * prints every field.
 */
package unnamed;

public class IMVideoInfo {
    public String videoUrl;
    public String screenshotUrl;
    public int duration;
    public int size;
    public short width;
    public short height;
    public String videoPath;
    public String screenshotPath;
    public long timestamp;
    public String token;

    @Override
    public String toString() {
        return "IMVideoInfo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", screenshotUrl='" + screenshotUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", screenshotPath='" + screenshotPath + '\'' +
                ", timestamp=" + timestamp +
                ", token=" + token +
                '}';
    }
}

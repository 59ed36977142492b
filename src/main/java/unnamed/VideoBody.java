/*
 * Message body for a video: size, duration, dimensions, a timestamp, and remote urls and local
 * paths for both screenshot and video.
 */
package unnamed;

public class VideoBody implements MessageBody2 {
	public int size;
	public int duration;
	/**
	 * width and height are shorts, so values above 32767 cannot be stored.
	 */
	public short width;
	public short height;

	public long timestamp;

	public String screenshotUrl;
	public String screenshotPath;

	public String videoUrl;
	public String videoPath;

	public String getScreenshotPath() {
		return screenshotPath;
	}

	public String getScreenshotUrl() {
		return screenshotUrl;
	}


	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}

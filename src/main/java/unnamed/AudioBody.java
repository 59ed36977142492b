/*
 * Message body for audio: codec, duration, remote url and local file path.
 */
package unnamed;

public class AudioBody implements MessageBody2 {
	public short codec;
	public short duration;
	public String url;
	public String filepath;
	
	public short getDuration() {
		return duration;
	}
}

/*
 * Holds one String text, which is null until a caller assigns it.
 */
package unnamed;

public class PlayVoiceError {
	public String text;
}

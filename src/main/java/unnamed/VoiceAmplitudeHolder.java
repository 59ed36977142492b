/*
 * One int count field, which is zero until assigned.
 */
package unnamed;

public class VoiceAmplitudeHolder {
	public int count;
}

/*
 * Defines the two audio codec constants, AMR and ACC.
 */
package unnamed;

public enum AudioCodec {
	AMR, ACC
}

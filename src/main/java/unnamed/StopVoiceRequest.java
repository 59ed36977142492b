/*
 * Carries one ChatType, which is null until set.
 */
package unnamed;

public class StopVoiceRequest {
    public ChatType chatType;
}

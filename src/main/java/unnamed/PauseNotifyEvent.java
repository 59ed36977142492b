/*
 * Starts a pause lasting durationSeconds from startTime in milliseconds, or from now when
 * startTime is not positive; silent skips the config posts.
 */
package unnamed;

public class PauseNotifyEvent {
    public long durationSeconds;
    public long startTime;
    public boolean silent;
}

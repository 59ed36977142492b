/*
 * The two states that PauseNotifyController holds and posts through setState.
 */
package unnamed;

public enum PauseNotifyState {
    PAUSE, RECOVER
}

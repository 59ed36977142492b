package unnamed;

/**
 * Marks an object that follows the state of the meeting the user is in; the meeting screen keeps
 * one for its whole life.
 */
public interface MeetingStateListener {
}

package unnamed;

/**
 * Outcome passed to the SessionListener success, failure and item callbacks.
 */
public enum RosterResultCode {
  SUCCESS, ERROR;
}

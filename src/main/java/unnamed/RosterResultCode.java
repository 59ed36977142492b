package unnamed;

/**
 * Outcome passed to the RosterListener success, failure and item callbacks.
 */
public enum RosterResultCode {
  SUCCESS, ERROR;
}

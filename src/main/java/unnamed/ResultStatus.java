package unnamed;

/**
 * Outcome carried by a BaseResult: the request succeeded, failed, or got no answer in time.
 */
public enum ResultStatus {
    SUCCESS,
    ERROR,
    TIMEOUT
}

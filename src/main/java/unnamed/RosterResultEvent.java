package unnamed;

/**
 * Outcome of a roster add for a uid, posted only when no callback is waiting.
 */
public class RosterResultEvent extends BaseResult {
    public RosterResultEvent(ResultStatus status, long uid) {
        this.status = status;
        this.uid = uid;
    }

    public long uid;
}

package unnamed;

/**
 * Outcome for uid that RosterController's onFailure posts as a delete-result event.
 */
public class DeleteRosterItemResultEvent extends BaseResult {
    public DeleteRosterItemResultEvent(ResultStatus status, long uid) {
        this.status = status;
        this.uid = uid;
    }

    public long uid;
}

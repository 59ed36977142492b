package unnamed;

/**
 * Posted from onUnmark, with SUCCESS only for code 0.
 */
public class TransferManagerResult extends BaseResult {
    public long groupId;
}

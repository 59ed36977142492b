package unnamed;

/**
 * Posted from MucController.onManagerTransferred, the manager transfer, with SUCCESS only for code 0.
 */
public class TransferManagerResult extends BaseResult {
    public long groupId;
}

/*
 * Group id and new manager id that MucController.transferManager passes to setRoomOwner.
 */
package unnamed;

public class TransferManagerRequest {
    public long groupId;
    public long newManagerId;
}

/*
 * Group id whose permits MucController.queryRoomLimits asks the SDK to fetch.
 */
package unnamed;

public class QueryRoomLimitsRequest {
    public long groupId;
}

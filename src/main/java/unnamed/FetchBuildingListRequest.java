package unnamed;

/**
 * Asks ConferenceRoomService for the list of buildings that have conference rooms; the answer
 * comes back on the bus as a BuildingListResult keyed by building name.
 */
public class FetchBuildingListRequest {
}

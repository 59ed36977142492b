/*
 * Describes one building by id and name, with minimum and maximum capacity.
 */
package unnamed;

public class BuildingInfo {
    public String buildingId;
    public String buildingName;
    public int capacityMin;
    public int capacityMax;
}

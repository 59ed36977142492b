/*
 * BaseResult that adds an error code and buildings in an insertion-ordered, string-keyed map.
 */
package unnamed;

import java.util.LinkedHashMap;

public class BuildingListResult extends BaseResult {
    public int errorCode;
    public LinkedHashMap<String, BuildingInfo> buildings;
}

package unnamed;

import java.util.LinkedHashMap;

public class BuildingListResult extends BaseResult {
    public int totalCount;
    public LinkedHashMap<String, BuildingInfo> buildings;
}

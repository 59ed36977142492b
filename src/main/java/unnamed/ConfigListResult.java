/*
 * Result event from onListLoaded; configs is set on success and error.
 */
package unnamed;

import java.util.ArrayList;

public class ConfigListResult extends BaseResult {

    public ArrayList<ConfigItem> configs;

}

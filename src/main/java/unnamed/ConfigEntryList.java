/*
 * Event wrapping a batch of ConfigItem writes, routed by setConfigList.
 */
package unnamed;

import java.util.ArrayList;

public class ConfigEntryList {
    public ArrayList<ConfigItem> configs;
}

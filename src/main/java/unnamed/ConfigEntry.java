/*
 * Mutable holder for one config write consumed by ConfigController.setConfig.
 */
package unnamed;

public class ConfigEntry {
    public String key;
    public String value;
    public String uid;
    public int vcardType;
}

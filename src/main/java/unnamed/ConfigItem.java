/*
 * Plain holder for one configuration entry; SdkManager stores its name, tag and value.
 */
package unnamed;

public class ConfigItem {
    public int type;

    public String name;
    public String tag;
    public String value;
}

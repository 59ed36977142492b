/*
 * Holds one configuration value addressed by two string keys; toString labels them key1, key2 and
 * value.
 */
package unnamed;

public class UConfigItem {
    public String firstKey = null;
    public String secondKey = null;
    public String value = null;


    @Override
    public String toString() {
        return "UConfigItem{" +
                "key1='" + firstKey + '\'' +
                ", key2='" + secondKey + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}

/*
 * Holds one string key and its string value, both null until set.
 */
package unnamed;

public class ImEventInfo {
    // 键
    public String key;

    // 值
    public String value;
}

/*
 * Holds a single String value, which is null by default.
 */
package unnamed;

public class ValueHolder {
    public String value;
}

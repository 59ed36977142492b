/*
 * Pairs a String name with a long time, as plain public fields.
 */
package unnamed;

public class NamedTimestamp {
    public String name;
    public long time;
}

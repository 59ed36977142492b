/*
 * Holds long start and end values, both zero until set.
 */
package unnamed;

public class TimeRange {
    public long end;
    public long start;
}

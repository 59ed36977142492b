/*
 * Plain mutable holder of an index range, a total, a stamp and a cursor left null.
 */
package unnamed;

public class SyncQuery {
    public int startIndex = 0;
    public int endIndex = 0;
    public int total = 0;
    public long stamp = 0L;
    public String cursor = null;
}

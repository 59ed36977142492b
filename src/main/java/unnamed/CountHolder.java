/*
 * Holds a single int count, which is zero until set.
 */
package unnamed;

public class CountHolder {
    public int count;
}

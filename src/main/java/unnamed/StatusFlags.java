/*
 * An enabled flag and an int count, which default to false and zero.
 */
package unnamed;

public class StatusFlags {
    public boolean enabled;
    public int count;
}

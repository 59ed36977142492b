/*
 * An int level with visible and enabled flags, which all default to zero or false.
 */
package unnamed;

public class VisibilityState {
    public int level;
    public boolean visible;
    public boolean enabled;
}

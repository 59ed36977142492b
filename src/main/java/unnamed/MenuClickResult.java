/*
 * Main-bus event reporting a menu click's outcome for one menu id.
 */
package unnamed;

public class MenuClickResult extends BaseResult {
    public long menuId;
}

/*
 * Event asking MenuController to load the menu with this id.
 */
package unnamed;

public class MenuLoadRequest {
    public long menuId;
}

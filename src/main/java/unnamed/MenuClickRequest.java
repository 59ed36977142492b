/*
 * Event asking MenuController to forward one menu click with its parameter.
 */
package unnamed;

public class MenuClickRequest {
    public long menuId;
    public String menuParam;
}

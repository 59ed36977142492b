/*
 * Carries one menu's items to main-bus subscribers, keyed by menu id.
 */
package unnamed;

import java.util.ArrayList;

public class MenuListEvent {
    public long menuId;
    public ArrayList<PubMenuItem> items;
}

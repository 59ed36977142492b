/*
 * Keeps the very ArrayList of ItemByTime passed to its constructor, not a copy.
 */
package unnamed;

import java.util.ArrayList;

public class ItemList {

    public ArrayList<ItemByTime> _items;

    public ItemList(ArrayList<ItemByTime> items) {
        _items = items;
    }
}

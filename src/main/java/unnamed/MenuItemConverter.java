/*
 * Turns a list of PubPayload entries into PubMenuItem entries in the same order. An entry whose id
 * is "menu" becomes a parent: its data is read as a nested payload list and turned into children.
 * Any other entry becomes a leaf whose data is read as its string content.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class MenuItemConverter {

     public static ArrayList<PubMenuItem> convert(ArrayList<PubPayload> pubPayloads) {
        ArrayList<PubMenuItem> menuItems = new ArrayList<>();
        for (PubPayload pubPayload : pubPayloads) {
            if (TextUtils.equals(pubPayload.id, "menu")) {
                PubMenuItem menu = new PubMenuItem();
                menu.setKey(pubPayload.label);
                menu.setType(pubPayload.id);
                LinkedList<PubMenuItem> children = new LinkedList<>();
                // The cast expects a menu entry's data to be a payload list. If it is null, the
                // parent is still added but its children stay null. Nested entries are always
                // built as leaves, so nesting stops at one level.
                ArrayList<PubPayload> payloads = (ArrayList<PubPayload>) pubPayload.data;
                if (payloads != null) {
                    for (PubPayload pub : payloads) {
                        PubMenuItem menuItem = new PubMenuItem();
                        menuItem.setKey(pub.label);
                        menuItem.setType(pub.id);
                        menuItem.setContent((String) pub.data);
                        children.add(menuItem);
                    }
                    menu.setChildren(children);
                }
                menuItems.add(menu);
            } else {
                PubMenuItem menuItem = new PubMenuItem();
                menuItem.setKey(pubPayload.label);
                menuItem.setType(pubPayload.id);
                menuItem.setContent((String) pubPayload.data);
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }
}

package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class MenuItemConverter {

     /**
      * Produces one top-level item per payload. Only payloads with id "menu" get children, and
      * nesting stops at one level.
      */
     public static ArrayList<MenuItem2> convert(ArrayList<PubPayload> pubPayloads) {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        for (PubPayload pubPayload : pubPayloads) {
            if (TextUtils.equals(pubPayload.id, "menu")) {
                MenuItem2 menu = new MenuItem2();
                menu.setKey(pubPayload.label);
                menu.setType(pubPayload.id);
                LinkedList<MenuItem2> children = new LinkedList<>();
                // Menu data must be a list of payloads, or any other type throws
                // ClassCastException.
                ArrayList<PubPayload> payloads = (ArrayList<PubPayload>) pubPayload.data;
                if (payloads != null) {
                    // A child whose own id is "menu" is still stored as a plain item with String
                    // content.
                    for (PubPayload pub : payloads) {
                        MenuItem2 menuItem = new MenuItem2();
                        menuItem.setKey(pub.label);
                        menuItem.setType(pub.id);
                        menuItem.setContent((String) pub.data);
                        children.add(menuItem);
                    }
                    // A menu with null data keeps null children rather than an empty list.
                    menu.setChildren(children);
                }
                menuItems.add(menu);
            } else {
                MenuItem2 menuItem = new MenuItem2();
                menuItem.setKey(pubPayload.label);
                menuItem.setType(pubPayload.id);
                // Non-menu data must be a String or null, or the cast throws.
                menuItem.setContent((String) pubPayload.data);
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }
}

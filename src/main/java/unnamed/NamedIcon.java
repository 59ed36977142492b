/*
 * Mutable holder pairing a display name with a drawable icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class NamedIcon {

    public String name;
    public Drawable icon;

    public NamedIcon(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

}

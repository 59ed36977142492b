/*
 * Mutable description of one smiley tab: its position, provider, title, tab icon and an untyped
 * extra value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class SmileyGroup {

    public int index;
    public SmileyProvider provider;
    public String title;
    public Drawable icon;
    public Object extra;

}

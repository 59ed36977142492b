/*
 * Panel entry that pairs a label and icon with its plugin type and a provider of the plugin's
 * interaction fragment.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class PluginItem extends NamedIcon {
    public FragmentProvider interactFactory;
    public PluginType type;

    public PluginItem(String name, Drawable icon, FragmentProvider interactFactory, PluginType type) {
        super(name, icon);
        this.interactFactory = interactFactory;
        this.type = type;
    }
}

/*
 * Ordered set of plugin entries for one send panel, built from a list of types looked up in the
 * shared PluginRegistry. The constructor passes each type to addPlugin, which appends the
 * registry's item and gives it the next index, so positions follow the order of types. Example:
 * types [PHOTO, FILE] put PHOTO at index 0 and FILE at 1, and getPlugin(1) returns the FILE item.
 */
package unnamed;

import com.sankuai.xmpp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginPanel {
    final PluginRegistry registry;
    private Map<Integer, PluginItem> pluginsByIndex;
    private Map<PluginType, Integer> indexByType;
    private List<PluginItem> plugins;
    private int nextIndex;

    PluginPanel(PluginRegistry registry, List<PluginType> types) {
        this.registry = registry;
        this.pluginsByIndex = new HashMap();
        this.indexByType = new HashMap();
        this.plugins = new ArrayList();
        if (!CollectionUtils.isEmpty(types)) {
            Iterator iterator = types.iterator();
            while (iterator.hasNext())
                addPlugin((PluginType) iterator.next());
        }
    }

    /**
     * A type with no registered item appends null. A repeated type gets a new index each time, and
     * indexByType keeps only the latest one.
     */
    public void addPlugin(PluginType type) {
        PluginItem pluginItem = findPlugin(type);
        this.plugins.add(pluginItem);
        this.indexByType.put(type, Integer.valueOf(this.nextIndex));
        this.pluginsByIndex.put(Integer.valueOf(this.nextIndex++), pluginItem);
    }

    public PluginItem getPlugin(int index) {
        return this.pluginsByIndex.get(Integer.valueOf(index));
    }

    public List<PluginItem> getPlugins() {
        return this.plugins;
    }

    /**
     * Builds a new list on each call, whereas getPlugins returns the internal list itself.
     */
    public List<NamedIcon> getPluginItems() {
        ArrayList items = new ArrayList();
        Iterator iterator = this.plugins.iterator();
        while (iterator.hasNext())
            items.add((PluginItem) iterator.next());
        return items;
    }

    public PluginItem findPlugin(PluginType type) {
        return this.registry.pluginsByType.get(type);
    }
}

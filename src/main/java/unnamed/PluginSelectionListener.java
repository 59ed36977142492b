/*
 * Receives a plugin pick, given either as a ChatSession or as an index.
 */
package unnamed;

public interface PluginSelectionListener {
    void selectItem(ChatSession str);

    void selectIndex(int index);
}

/*
 * Callback that receives the panel and the position of a tapped item.
 */
package unnamed;

public interface ItemSelectionListener {
    void onIndexChanged(ItemPanelView panel, int index);
}

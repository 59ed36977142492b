/*
 * Text processor that also takes a panel height, a visibility flag and a text filter.
 */
package unnamed;

public interface PanelController extends TextProcessor {
    void setPanelHeight(int height);

    void setPanelVisible(boolean visible);

    CharSequence filterText(CharSequence src);
}

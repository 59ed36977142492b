/*
 * Receives the panel, smiley text and group when a smiley is chosen.
 */
package unnamed;

public interface SmileySelectListener {

    void onSmileySelected(SmileyPanel panel, String smiley, SmileyGroup group);

}

/*
 * Pairs a drawable resource id with optional alternate text; every field is final.
 */
package unnamed;

class ResourcePair<I, N> {
    final ChatPanelManager owner;
    final I resId;
    final N text;

    ResourcePair(ChatPanelManager manager, I id, N text) {
        this.owner = manager;
        resId = id;
        this.text = text;
    }
}

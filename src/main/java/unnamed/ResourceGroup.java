/*
 * Names the title and icon resource arrays of one smiley group; descRes and badge default to 0,
 * which ResourcePanelSource reads as no descriptions and no badge.
 */
package unnamed;

class ResourceGroup {
    final ChatPanelManager owner;
    int titlesRes;
    int iconsRes;
    int descRes;
    int badge;

    ResourceGroup(ChatPanelManager manager, int titles, int icons) {
        this(manager, titles, icons, 0);
    }

    ResourceGroup(ChatPanelManager manager, int titles, int icons, int tip) {
        this(manager, titles, icons, tip, 0);
    }

    ResourceGroup(ChatPanelManager manager, int titles, int icons, int tip, int badge) {
        owner = manager;
        this.titlesRes = titles;
        this.iconsRes = icons;
        this.descRes = tip;
        this.badge = badge;
    }
}

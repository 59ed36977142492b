/*
 * Builds the smiley panels from Android resource arrays and registers them with the SmileyManager
 * base; getInstance creates the one instance lazily under the class lock. The constructor runs
 * initPanels and then initEmojiPanel. initPanels registers a default ViewPanelItem through addItem
 * and maps it to its own SmileyParser in panelMap. It then builds a separate combined parser over
 * a ResourcePanelSource, sized by that source's badges. initEmojiPanel registers the emoji group
 * under its title string.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.SmileyManager;
import com.sankuai.xm.chatkit.panel.SmileyParser;
import com.sankuai.xmpp.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatPanelManager extends SmileyManager {
    private static ChatPanelManager instance;
    private SmileyParser panel;
    private List<ViewPanelItem> items = new LinkedList<ViewPanelItem>();
    private Map<SmileyGroup, SmileyParser> panelMap = new HashMap<SmileyGroup, SmileyParser>();

    private ChatPanelManager(Context context) {
        super(context);
        initPanels(context);
        initEmojiPanel(context);
    }

    public static synchronized ChatPanelManager getInstance(Context context) {
        if (instance == null) {
            // the singleton only holds the application context
            instance = new ChatPanelManager(context.getApplicationContext());
        }

        return instance;
    }

    private void initPanels(Context context) {
        List<ResourceGroup> groupList = new LinkedList<ResourceGroup>();
        // The three-argument constructor leaves descRes and badge at 0, so this group has no
        // descriptions and no badge.
        ResourceGroup defGroup = new ResourceGroup(this, R.array.face_names, R.array.face_icons);
        groupList.add(defGroup);
        ViewPanelItem defItem = new ViewPanelItem();

        defItem.provider = new ResourceSmileyProvider(context, defGroup.titlesRes, defGroup.iconsRes);
        defItem.icon = context.getResources().getDrawable(R.drawable.smiley_doge);
        defItem.index = 0;
        addItem(defItem);
        // Each registered item gets its own parser in panelMap, keyed by the item itself.
        SmileyParser parser = new SmileyParser(getContext(), defItem);
        panelMap.put(defItem, parser);

        SmileyGroup defParser = new SmileyGroup();
        defParser.index = 0;
        ResourcePanelSource source = new ResourcePanelSource(this, groupList);
        defParser.provider = source;
        panel = new SmileyParser(getContext(), defParser);
        // Badges are recorded only for groups with a badge above zero, so with defGroup alone this
        // map is empty.
        panel.setSmileySizes(source.getBadges());
    }

    /**
     * init emoji panel
     */
    private void initEmojiPanel(Context context) {
        SmileyGroup group = new SmileyGroup();
        group.title = context.getString(R.string.panel_emoji);
        // Unlike the default group, this provider gets the names array a second time as its
        // alternate-text array.
        group.provider = new ResourceSmileyProvider(context, R.array.smiley_names, R.array.smiley_icons, R.array.smiley_names);
        group.icon = context.getResources().getDrawable(R.drawable.smiley_emoji);
        group.index = 1;
        group.extra = "png";
        addNamedSmiley(group.title, group);
    }

    public SmileyParser getPanel() {
        return panel;
    }

    public Map<SmileyGroup, SmileyParser> getPanelMap() {
        return panelMap;
    }

    public List<ViewPanelItem> getItems() {
        return items;
    }

    private void addItem(ViewPanelItem item) {
        // Registers with the base manager and also keeps the item in items, so getItems lists only
        // groups added here, not the emoji group.
        super.addSmiley(item);
        items.add(item);
    }
}

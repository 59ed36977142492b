/*
 * Process-wide catalogue of the send panel's plugins, built once from app resources and shared by
 * every PluginPanel. getInstance creates it on the first call, and the constructor registers eight
 * items in a fixed order: PHOTO, CAMERA, VEDIO, CALENDAR, LOCATION, VCARD, FILE, LINK. Each item
 * is indexed by type and by label. createPanel() passes that order to a new PluginPanel, so a full
 * panel puts PHOTO at index 0 and LINK at 7. createPanel(types) lets a caller choose a subset or a
 * different order. Panels read pluginsByType directly, which is why that map is package-visible.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.sendpanel.plugins.CalendarPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.CameraPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.FilePluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.LinkPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.LocationPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.PersonalCardPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.PhotoPluginInteractFragment;
import com.sankuai.xmpp.sendpanel.plugins.VideoPluginInteractFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginRegistry {
    private Context context;
    private List<PluginItem> plugins = new ArrayList();
    Map<PluginType, PluginItem> pluginsByType = new HashMap();
    private Map<String, PluginItem> pluginsByName = new HashMap();
    private static PluginRegistry instance;

    private PluginRegistry(Context context) {
        // Keeps the application context, so the singleton does not hold on to whichever component
        // first asked for it.
        this.context = context.getApplicationContext();
        registerPlugins(this.context);
    }

    /**
     * Synchronized so that two first calls cannot build two registries. Only the first call's
     * context is used, and the argument of later calls is ignored.
     */
    public static synchronized PluginRegistry getInstance(Context context) {
        if (instance == null)
            instance = new PluginRegistry(context);
        return instance;
    }

    /**
     * Collects the types in registration order, so the panel matches the order set in
     * registerPlugins.
     */
    public PluginPanel createPanel() {
        ArrayList types = new ArrayList();
        Iterator iterator = this.plugins.iterator();
        while (iterator.hasNext())
            types.add(((PluginItem) iterator.next()).type);
        return createPanel(types);
    }

    /**
     * A type with no registered item, such as WORK, becomes a null entry in the panel.
     */
    public PluginPanel createPanel(List<PluginType> types) {
        return new PluginPanel(this, types);
    }

    /**
     * Labels and icons are read from resources only once, when the singleton is created, and are
     * then reused by every panel.
     */
    private void registerPlugins(Context context) {
        // Each provider returns a new fragment on every getFragment call, so panels never share a
        // fragment instance.
        registerPlugin(new PluginItem(context.getString(R.string.takephoto), context.getResources().getDrawable(R.drawable.pic_takephoto), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new PhotoPluginInteractFragment();
            }
        }, PluginType.PHOTO));
        registerPlugin(new PluginItem(context.getString(R.string.camer), context.getResources().getDrawable(R.drawable.pic_camer), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new CameraPluginInteractFragment();
            }
        }, PluginType.CAMERA));
        registerPlugin(new PluginItem(context.getString(R.string.video), context.getResources().getDrawable(R.drawable.pic_video), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new VideoPluginInteractFragment();
            }
        }, PluginType.VEDIO));
        registerPlugin(new PluginItem(context.getString(R.string.newQuary), context.getResources().getDrawable(R.drawable.pic_calendar), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new CalendarPluginInteractFragment();
            }
        }, PluginType.CALENDAR));
        registerPlugin(new PluginItem(context.getString(R.string.location), context.getResources().getDrawable(R.drawable.pic_location), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new LocationPluginInteractFragment();
            }
        }, PluginType.LOCATION));
        registerPlugin(new PluginItem(context.getString(R.string.vcard), context.getResources().getDrawable(R.drawable.pic_vcard), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new PersonalCardPluginInteractFragment();
            }
        }, PluginType.VCARD));
        registerPlugin(new PluginItem(context.getString(R.string.send_file), context.getResources().getDrawable(R.drawable.pic_file), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new FilePluginInteractFragment();
            }
        }, PluginType.FILE));
        registerPlugin(new PluginItem(context.getString(R.string.datalink), context.getResources().getDrawable(R.drawable.pic_datalink), new FragmentProvider() {
            @Override
            public BaseFragment getFragment() {
                return new LinkPluginInteractFragment();
            }
        }, PluginType.LINK));
    }

    /**
     * The list keeps every call in order. Both maps keep only the last item registered for a given
     * type or label.
     */
    private void registerPlugin(PluginItem pluginItem) {
        this.plugins.add(pluginItem);
        this.pluginsByType.put(pluginItem.type, pluginItem);
        this.pluginsByName.put(pluginItem.name, pluginItem);
    }
}

/*
 * Moves public-account menus between the event buses and the SDK. loadMenu answers a
 * MenuLoadRequest by posting the SDK's cached items, and it asks the SDK to clear that menu's
 * history when the cache is missing or more than a day old. Lists that the SDK delivers to
 * onMenuList record a per-menu timestamp in preferences and are posted as a MenuListEvent. Clicks
 * go out through requestClickMenu, and their outcome comes back through onMenuClickResult as a
 * MenuClickResult.
 */
package unnamed;

import com.google.inject.Inject;

import android.content.Context;

import com.google.inject.Singleton;

import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.ArrayList;

@Singleton
public class MenuController extends BaseController implements PubMenuListener {

    private PreferenceHelper preferenceHelper;

    private final String menuKeyPrefix = "menu_";

    @Inject
    public MenuController(Context context, MainThreadEventBus mainBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainBus, asyncEventBus, sdkManager);

        preferenceHelper = PreferenceHelper.getInstance(context);

        // Registering here means the SDK can call onMenuList and onMenuClickResult as soon as the
        // singleton is built.
        sdkManager.setPubMenuListener(this);
    }

    @Subscribe
    public void loadMenu(MenuLoadRequest loadRequest) {
        ArrayList<PubMenuItem> items = sdkManager.getPublicChatMessages(loadRequest.menuId);
        // The key is menuKeyPrefix, then an underscore, then the id, giving menu__42 for id 42;
        // onMenuList writes the same key, so the two must change together. The default of 0 makes
        // a menu that was never stamped count as stale.
        long lastUpdated = preferenceHelper.getLong(menuKeyPrefix + "_" + String.valueOf(loadRequest.menuId), 0);
        // refresh when the cached menu is older than one day or missing
        if (System.currentTimeMillis() - lastUpdated > 24*3600*1000 || items == null) {
            // The stale window is 24*3600*1000 = 86,400,000 ms, which fits in an int. Clearing
            // does not stop the cached items below from being posted, so a stale menu is still
            // shown.
            sdkManager.clearPublicHistory(loadRequest.menuId);
        }

        if (items != null) {
            MenuListEvent menuListEvent = new MenuListEvent();
            menuListEvent.menuId = loadRequest.menuId;
            menuListEvent.items = items;
            mainBus.post(menuListEvent);
        }
    }

    @Override
    public void onMenuList(int status, long menuId, ArrayList<PubMenuItem> items) {
        // A nonzero status or null items leaves the timestamp unchanged, so the next loadMenu
        // still treats the menu as stale.
        if (status == 0 && items != null) {
            PreferenceHelper.apply(preferenceHelper.edit().putLong(menuKeyPrefix + "_" + String.valueOf(menuId), System.currentTimeMillis()));
            MenuListEvent event = new MenuListEvent();
            event.menuId = menuId;
            event.items = items;
            mainBus.post(event);
        }
    }

    @Override
    public void onMenuClickResult(int status, long menuId) {
        MenuClickResult event = new MenuClickResult();
        event.menuId = menuId;
        // Only status 0 counts as success; every other value maps to ERROR.
        if (status == 0) {
            event.status = ResultStatus.SUCCESS;
        } else {
            event.status = ResultStatus.ERROR;
        }
        mainBus.post(event);
    }

    @Subscribe
    public void requestClickMenu(MenuClickRequest request) {
        // No event is posted here; the click's result is posted only from onMenuClickResult.
        sdkManager.setPublicChatMeta(request.menuId, request.menuParam);
    }
}

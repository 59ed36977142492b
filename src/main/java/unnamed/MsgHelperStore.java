/*
 * Keeps the message-helper contacts as a uid-to-vcard-type map, together with a persisted
 * visibility flag and stamp. The map is rebuilt from the DXMSGHELPER value that configManager
 * returns for the current user, a JSON array of objects with uid and vcardtype. Changes are
 * applied to the map first; then the whole map is serialized and saved as DXMSGHELPER, and
 * matching notify_app items are saved per uid. load must run, directly or through ensureLoaded,
 * before visibility and stamp reflect stored preferences; until then visible is false and stamp is
 * 0.
 */
package unnamed;

import android.text.TextUtils;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgHelperStore {

    private final SdkManager configManager;
    private final PreferenceHelper prefs;
    /**
     * Keyed by uid string with vcard types as values; reloadList clears it before refilling, so it
     * is empty whenever no valid list is stored.
     */
    private final ConcurrentHashMap<String, Integer> uidTypeMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Set by load and never cleared, so ensureLoaded triggers at most one load.
     */
    private boolean loaded;
    private boolean visible;
    /**
     * Visibility stays as stored until a time later than this stamp passes through shouldShow.
     */
    private long stamp;

    public MsgHelperStore(final SdkManager configManager, final PreferenceHelper prefs) {
        this.configManager = configManager;
        this.prefs = prefs;
    }

    /**
     * Reads visibility (default true) and stamp (default 0) from preferences, then rebuilds the
     * map.
     */
    public void load() {
        loaded = true;
        visible = prefs.getBoolean("msgHelperVisible", true);
        stamp = prefs.getLong("msgHelperStamp", 0L);
        reloadList();
    }

    public void reloadList() {
        uidTypeMap.clear();
        String entry = configManager.getHelperConfig(DxContext.getInstance().getUid());
        // A null or empty stored value leaves the map empty.
        if (!TextUtils.isEmpty(entry)) {
            try {
                // If an element is malformed, the uids read before it stay in the map.
                final JSONArray array = new JSONArray(entry);
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject obj = array.getJSONObject(i);
                    uidTypeMap.put(obj.getString("uid"), obj.getInt("vcardtype"));
                }
                DxLog.logForObject(this, "init new msgHelperList size__" + uidTypeMap.size());
            } catch (JSONException e) {
                // a malformed list is ignored
            }
        }
    }

    /**
     * Here stamp is the config value: "false" removes uid and anything else adds it. The map is
     * changed first, then serialized and saved as DXMSGHELPER; the per-uid notify_app items are
     * saved only if that serialization did not throw.
     */
    public void updateMsgHelper(final String uid, final Integer type, final String stamp) {
        final ArrayList<ConfigItem> items = buildHelperChange(uid, type, stamp);
        boolean success = false;
        try {
            ConfigItem entry = new ConfigItem();
            entry.name = "DXMSGHELPER";
            entry.value = serializeList();
            entry.tag = String.valueOf(DxContext.getInstance().getUid());
            configManager.saveItem(entry);
            // Rebuilds the map from whatever configManager.getHelperConfig now returns.
            reloadList();
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success) {
            for (ConfigItem item : items) {
                configManager.saveItem(item);
            }
        }
    }

    /**
     * Changes the map and returns the notify_app item for the change. Removing a listed uid yields
     * notify_app true, and adding an unlisted one yields notify_app false. A uid already in the
     * requested state yields an empty list, so duplicates produce no extra items.
     */
    private ArrayList<ConfigItem> buildHelperChange(final String uid, final Integer type, final String stamp) {
        final ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
        if ("false".equals(stamp)) {
            if (uidTypeMap.containsKey(uid)) {
                uidTypeMap.remove(uid);
                addNotifyAppOn(uid, items);
            }
        } else {
            if (!uidTypeMap.containsKey(uid)) {
                uidTypeMap.put(uid, type);
                addNotifyAppOff(uid, items);
            }
        }
        return items;
    }

    private void addNotifyAppOff(final String uid, final List<ConfigItem> items) {
        ConfigItem entry = new ConfigItem();
        entry.name = "notify_app";
        entry.value = "false";
        entry.tag = String.valueOf(uid);
        items.add(entry);
    }

    private void addNotifyAppOn(final String uid, final List<ConfigItem> items) {
        ConfigItem entry = new ConfigItem();
        entry.name = "notify_app";
        entry.value = "true";
        entry.tag = String.valueOf(uid);
        items.add(entry);
    }

    /**
     * The counter flushes a batch when it passes 20. With 45 configs, items from configs 1–20 are
     * sent when the 21st arrives, those from 21–41 when the 42nd arrives, and those from 42–45
     * after the loop. Each config adds zero or one item, so a flushed batch can be empty.
     */
    public void applyConfigs(List<ConfigItem> configs) {
        int i = 0;
        ArrayList<ConfigItem> toSend = new ArrayList<ConfigItem>();
        for (ConfigItem config : configs) {
            if (++i > 20) {
                configManager.saveItems(toSend);
                toSend = new ArrayList<ConfigItem>();
                i = 0;
            }
            // config.tag is the uid and config.value the add or remove flag, as in
            // updateMsgHelper.
            toSend.addAll(buildHelperChange(config.tag, Integer.valueOf(config.type), config.value));
        }
        if (!toSend.isEmpty()) {
            configManager.saveItems(toSend);
        }
        // After all batches, the full serialized map is saved as DXMSGHELPER and the map is
        // rebuilt; unlike updateMsgHelper, the notify_app items have already been sent even if
        // this step fails.
        try {
            ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
            ConfigItem entry = new ConfigItem();
            entry.name = "DXMSGHELPER";
            entry.value = serializeList();
            entry.tag = String.valueOf(DxContext.getInstance().getUid());
            items.add(entry);
            configManager.saveItems(items);
            reloadList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the unboxed types; each matching key must be a decimal number, or Long.valueOf
     * throws NumberFormatException.
     */
    public List<Long> getUidsByType(final int type) {
        final List<Long> items = new ArrayList<Long>();
        Set<Map.Entry<String, Integer>> entrySet = uidTypeMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            if (entry.getValue() == type) {
                items.add(Long.valueOf(entry.getKey()));
            }
        }
        return items;
    }

    public boolean containsUid(final String s) {
        return uidTypeMap.containsKey(s);
    }

    /**
     * Loads on the first call only and returns true regardless.
     */
    public boolean ensureLoaded() {
        if (!loaded)
            load();
        return true;
    }

    /**
     * Each map entry becomes an object with uid and vcardtype fields, the shape reloadList parses;
     * array order follows the map's iteration order.
     */
    public String serializeList() throws JSONException {
        final JSONArray array = new JSONArray();
        Set<Map.Entry<String, Integer>> entrySet = uidTypeMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            final JSONObject obj = new JSONObject();
            obj.put("uid", entry.getKey());
            obj.put("vcardtype", entry.getValue());
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * Writes preferences only when the value changes; the field is updated either way.
     */
    public void setVisible(boolean isDisabled) {
        if (this.visible != isDisabled) {
            PrefsUtils.apply(prefs.edit().putBoolean("msgHelperVisible", isDisabled));
        }
        this.visible = isDisabled;
    }

    /**
     * Persists on every call, even if the stamp is unchanged.
     */
    public void setStamp(long stamp) {
        PrefsUtils.apply(prefs.edit().putLong("msgHelperStamp", stamp));
        this.stamp = stamp;
    }

    /**
     * Example: with stamp 500, time 600 turns visibility on, persists it and returns true; a time
     * of 500 or earlier just returns the current flag.
     */
    public boolean shouldShow(final long time) {
        if (time > stamp) {
            if (!visible) {
                setVisible(true);
                return true;
            }
            return true;
        }
        return visible;
    }

    public boolean isAfterStamp(final long stamp) {
        return stamp > this.stamp;
    }
}

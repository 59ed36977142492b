/*
 * Relays results from the user-info layer to whichever listeners are registered on the shared
 * SdkManager, converting raw items into contact, vcard and config types on the way. Every
 * forwarding path checks its target listener field for null, so a callback that arrives while no
 * listener is set is dropped without error. Result codes are mostly collapsed: 0 means success,
 * and any other value becomes an error flag, a false ref or the value 1. The relay keeps no state
 * beyond the SdkManager reference, so a listener swapped on SdkManager is picked up by the next
 * callback.
 */
package unnamed;

import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuddyEventRelay implements UInfoCallback {
    /**
     * Shared holder of listener fields; read on every callback rather than cached, so a listener
     * registered after construction still receives events.
     */
    private SdkManager callbacks;

    public BuddyEventRelay(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onRosterItem(int code, RosterItem buddyItem) {
        if (this.callbacks.rosterListener != null) {
            // Success needs both code 0 and a non-null item; code 0 with a null item is reported
            // as ERROR with a null contact, so the listener must accept a null second argument.
            if (code == 0 && buddyItem != null) {
                ContactItem flaggedSession = SessionMapper.toSession(buddyItem);
                this.callbacks.rosterListener.onResultItem(RosterResultCode.SUCCESS, flaggedSession);
            } else {
                // On error the item is still converted when present, so the listener can see which
                // contact the failure concerns.
                ContactItem flaggedSession = buddyItem != null ? SessionMapper.toSession(buddyItem) : null;
                this.callbacks.rosterListener.onResultItem(RosterResultCode.ERROR, flaggedSession);
            }
        }

    }

    @Override
    public void onRosterList(int code, ArrayList<RosterItem> arrayList) {
        // A null list is only logged and no listener hears of it, whereas a non-zero code with a
        // list still produces a callback.
        if (arrayList == null) {
            DxLog.logForObject(this, "onGetBuddyList arrayList==null");
        } else {
            DxLog.logForObject(this, "onGetBuddyList " + code + "size==" + arrayList.size());
            // Built before the code check so that the error path sends an empty list rather than
            // null; for example, code 5 with three items yields onItemsAdded with zero items.
            ArrayList<ContactItem> contactItems = new ArrayList<>();
            if (this.callbacks.rosterListener != null) {
                if (code == 0) {
                    if (arrayList != null) {
                        for (RosterItem buddyItem : arrayList) {
                            ContactItem flaggedSession = SessionMapper.toSession(buddyItem);
                            contactItems.add(flaggedSession);
                        }
                        this.callbacks.rosterListener.onItemsAdded(contactItems);
                    } else {
                        this.callbacks.rosterListener.onItemsAdded(contactItems);
                    }
                } else {
                    this.callbacks.rosterListener.onItemsAdded(contactItems);
                }
            }
        }

    }

    @Override
    public void onLongValue(int code, long uid) {
        // Code 0 maps to SUCCESS and any other value to ERROR; the uid is passed through unchanged
        // in both cases.
        if (code == 0) {
            if (this.callbacks.rosterListener != null) {
                this.callbacks.rosterListener.onSuccess(RosterResultCode.SUCCESS, uid);
            }
        } else if (this.callbacks.rosterListener != null) {
            this.callbacks.rosterListener.onSuccess(RosterResultCode.ERROR, uid);
        }

    }

    @Override
    public void onLongUpdate(int code, long uid) {
        if (code == 0) {
            if (this.callbacks.rosterListener != null) {
                this.callbacks.rosterListener.onFailure(RosterResultCode.SUCCESS, uid);
            }
        } else if (this.callbacks.rosterListener != null) {
            this.callbacks.rosterListener.onFailure(RosterResultCode.ERROR, uid);
        }

    }

    @Override
    public void onUInfoMap(int code, HashMap<Long, UInfoItem> uInfoItemHashMap) {
    }

    @Override
    public void onUInfoUpdated(int code, long uid, UInfoItem uInfoItem) {
        if (this.callbacks.contactListener != null) {
            // A null item sends nothing, even on error. With an item, code 0 builds the full
            // vcard, and any other code sends a new empty UserVcard keyed by uid under a ref whose
            // flag is false.
            if (uInfoItem != null) {
                if (code == 0) {
                    VcardBase vcard = VcardFactory.buildUser(uInfoItem);
                    this.callbacks.contactListener.onVcardSelected(new VcardRef(true, VcardType.UTYPE, uid), vcard);
                } else {
                    this.callbacks.contactListener.onVcardSelected(new VcardRef(false, VcardType.UTYPE, uid), new UserVcard(uid, VcardType.UTYPE));
                }
            }
        }

    }

    @Override
    public void onUInfoList(String listId, List<UInfoItem> list) {
        if (this.callbacks.searchResultListener != null) {
            // Null or empty lists produce no callback. A repeated uid keeps the last nick in list
            // order, because HashMap.put overwrites, and the false flag sets these user results
            // apart from PubAccountEventRelay.onSearchPubs, which passes true.
            if (list != null && !list.isEmpty()) {
                HashMap<Long, String> nameMap = new HashMap<>();
                for (UInfoItem uInfoItem : list) {
                    nameMap.put(uInfoItem.uid, uInfoItem.nick);
                }
                this.callbacks.searchResultListener.onMapLoadedFlag(listId, nameMap, false);
            }
        }

    }

    @Override
    public void onParamMap(int code, Map<String, Object> paramMap) {
        if (this.callbacks.contactListener != null) {
            // The ref carries uid 0 because this callback has no uid, and its success flag is
            // simply code == 0.
            this.callbacks.contactListener.onMapSelected(new VcardRef(code == 0, VcardType.UTYPE, 0L), paramMap);
        }

    }

    @Override
    public void onCode(int code) {
        if (this.callbacks.contactListener != null) {
            // Reports the avatar as cleared
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("avatar", "");
            // Uses the same uid-0 ref as onParamMap, so listeners tell the two events apart only
            // by which method is called.
            this.callbacks.contactListener.onMapCancelled(new VcardRef(code == 0, VcardType.UTYPE, 0L), paramMap);
        }

    }

    @Override
    public void onStringValues(int code, String attr, String detail, String value) {
        if (this.callbacks.configListener != null) {
            // Any non-zero code, negative ones included, reaches the listener as 1.
            if (code == 0) {
                this.callbacks.configListener.onInfo(0, attr, detail, value);
            } else {
                this.callbacks.configListener.onInfo(1, attr, detail, value);
            }
        }

    }

    @Override
    public void onKeyList(int code, ArrayList<UConfigItem> arrayList) {
        if (this.callbacks.configListener != null) {
            // Each UConfigItem is copied field by field into a new ConfigItem, with firstKey
            // becoming name and secondKey becoming tag; the list is built before the code check,
            // so an error still delivers the converted entries.
            ArrayList<ConfigItem> entries = new ArrayList<>();
            for (UConfigItem uConfigItem : arrayList) {
                ConfigItem entry = new ConfigItem();
                entry.name = uConfigItem.firstKey;
                entry.tag = uConfigItem.secondKey;
                entry.value = uConfigItem.value;
                entries.add(entry);
            }
            if (code == 0) {
                this.callbacks.configListener.onListLoaded(0, entries);
            } else {
                this.callbacks.configListener.onListLoaded(1, entries);
            }
        }

    }

    @Override
    public void onKeyListResult(int code, ArrayList<UConfigItem> arrayList) {
        // Only success is forwarded, and the list itself is not passed on; a non-zero code
        // produces no callback at all.
        if (code == 0 && this.callbacks.configListener != null) {
            this.callbacks.configListener.onCode(0);
        }

    }
}

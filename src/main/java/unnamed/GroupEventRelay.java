/*
 * Translates group callbacks from the IM layer into calls on three listeners held by the shared
 * SdkManager. groupEventListener gets creation, membership changes and member lists;
 * groupMemberListener gets per-group changes such as exit, rename, settings and manager transfer;
 * contactListener gets group vcards. Most methods collapse the raw code to 0 on success and 1
 * otherwise and drop extra payload such as uid lists, so listeners learn only whether an operation
 * on a given groupId worked. A missing listener silently drops the event.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupEventRelay implements ImCallback {
    /**
     * Read on each callback, never cached.
     */
    private SdkManager callbacks;

    public GroupEventRelay(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onGroupCreated(int code, long groupId) {
        if (this.callbacks.groupEventListener != null) {
            if (code == 0) {
                // Any non-zero code, for example -3 or 7, arrives as 1.
                this.callbacks.groupEventListener.onGroupCreated(0, groupId);
            } else {
                this.callbacks.groupEventListener.onGroupCreated(1, groupId);
            }
        }

    }

    @Override
    public void onGroupMembersAdded(int code, long groupId, ArrayList<Long> uids) {
        if (this.callbacks.groupEventListener != null) {
            if (code == 0) {
                // The uid list is dropped; only the outcome and groupId are forwarded, and
                // onGroupMembersRemoved does the same.
                this.callbacks.groupEventListener.onMembersAdded(0, groupId);
            } else {
                this.callbacks.groupEventListener.onMembersAdded(1, groupId);
            }
        }

    }

    @Override
    public void onGroupMembersRemoved(int code, long groupId, ArrayList<Long> uids) {
        if (this.callbacks.groupEventListener != null) {
            if (code == 0) {
                this.callbacks.groupEventListener.onMembersRemoved(0, groupId);
            } else {
                this.callbacks.groupEventListener.onMembersRemoved(1, groupId);
            }
        }

    }

    @Override
    public void onGroupInfo(int code, long groupId, GroupInfoItem groupInfo) {
        if (this.callbacks.contactListener != null) {
            if (code == 0) {
                // On success groupInfo is converted as given; on failure a new empty GroupVcard
                // keyed by groupId is sent under a ref whose flag is false.
                VcardBase vcardBase = VcardFactory.buildGroup(groupInfo);
                this.callbacks.contactListener.onVcardSelected(new VcardRef(true, VcardType.GTYPE, groupId), vcardBase);
            } else {
                this.callbacks.contactListener.onVcardSelected(new VcardRef(false, VcardType.GTYPE, groupId), new GroupVcard(groupId, VcardType.GTYPE));
            }
        }

    }

    @Override
    public void onGroupMemberList(int code, long groupId, ArrayList<GroupMemberItem> groupMemberItems) {
        if (this.callbacks.groupEventListener != null) {
            // Unlike its neighbours, this passes the raw code through and converts the member list
            // whatever the code is.
            this.callbacks.groupEventListener.onMemberList(code, groupId, ChatMemberConverter.fromRawMembers(groupMemberItems));
        }

    }

    @Override
    public void onMemberAdded(int code, long groupId) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                this.callbacks.groupMemberListener.onMemberAdded(0, groupId);
            } else {
                this.callbacks.groupMemberListener.onMemberAdded(1, groupId);
            }
        }

    }

    @Override
    public void onGroupExited(int code, long groupId) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                this.callbacks.groupMemberListener.onGroupExited(0, groupId);
            } else {
                this.callbacks.groupMemberListener.onGroupExited(1, groupId);
            }
        }

    }

    @Override
    public void onGroupRemovedFromList(int code, long groupId) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                this.callbacks.groupMemberListener.onGroupRemovedFromList(0, groupId);
            } else {
                this.callbacks.groupMemberListener.onGroupRemovedFromList(1, groupId);
            }
        }

    }

    @Override
    public void onGroupAddedToList(int code, long groupId) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                this.callbacks.groupMemberListener.onGroupAddedToList(0, groupId);
            } else {
                this.callbacks.groupMemberListener.onGroupAddedToList(1, groupId);
            }
        }

    }

    /**
     * A null name (an update of the description alone) is reported as a description change. Any
     * non-null name, including an empty string, is reported as a name change. Neither string is forwarded.
     */
    @Override
    public void onGroupNameChanged(int code, long groupId, String name, String info) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                if (name != null) {
                    this.callbacks.groupMemberListener.onGroupNameChanged(0, groupId);
                } else {
                    this.callbacks.groupMemberListener.onGroupDescriptionChanged(0, groupId);
                }
            } else if (name != null) {
                this.callbacks.groupMemberListener.onGroupNameChanged(1, groupId);
            } else {
                this.callbacks.groupMemberListener.onGroupDescriptionChanged(1, groupId);
            }
        }

    }

    @Override
    public void onGroupMemberSettings(int code, long groupId, HashMap<String, Boolean> items) {
        if (this.callbacks.groupMemberListener != null) {
            // Null or empty maps send nothing.
            if (items != null && items.size() > 0) {
                // Only the first setting of the map is reported
                String key = items.keySet().iterator().next();
                // When there are several entries, HashMap iteration order, not insertion order,
                // decides which one is reported; the value is null if the map holds null for that
                // key.
                Boolean value = items.get(key);
                if (code == 0) {
                    this.callbacks.groupMemberListener.onSettingChanged(0, groupId, key, value);
                } else {
                    this.callbacks.groupMemberListener.onSettingChanged(1, groupId, key, value);
                }
            }
        }

    }

    @Override
    public void onGroupKicked(long groupId, int code, String message) {
        if (this.callbacks.groupMemberListener != null) {
            // Only groupId reaches the listener; code and message are dropped and no success check
            // is made.
            this.callbacks.groupMemberListener.onKicked(groupId);
        }

    }

    @Override
    public void onGroupSettingsMap(int code, long groupId, HashMap<String, Boolean> items) {
        if (this.callbacks.groupMemberListener != null) {
            // Failures send nothing, and the map is forwarded as received.
            if (code == 0) {
                this.callbacks.groupMemberListener.onSettingsLoaded(0, groupId, items);
            }
        }

    }

    /**
     * newManagerUid is not forwarded.
     */
    @Override
    public void onManagerTransferred(int code, long groupId, long newManagerUid) {
        if (this.callbacks.groupMemberListener != null) {
            if (code == 0) {
                this.callbacks.groupMemberListener.onManagerTransferred(0, groupId);
            } else {
                this.callbacks.groupMemberListener.onManagerTransferred(1, groupId);
            }
        }

    }
}

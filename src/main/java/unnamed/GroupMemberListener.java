package unnamed;

import java.util.HashMap;

/**
 * Per-message state changes. The single and map forms both key boolean flags by uuid string, and a
 * boxed flag may be null.
 */
public interface GroupMemberListener {

  void onSettingChanged(int type, long id, String uuid, Boolean flag);

  void onSettingsLoaded(int type, long id, HashMap<String, Boolean> map);

  void onKicked(long log);

  void onManagerTransferred(int code, long groupId);

  void onMemberAdded(int tag, long msgId);

  void onGroupAddedToList(int code, long groupId);

  void onGroupExited(int code, long groupId);

  void onGroupNameChanged(int threadId, long msgId);

  void onGroupDescriptionChanged(int code, long groupId);

  void onGroupRemovedFromList(int code, long groupId);
}

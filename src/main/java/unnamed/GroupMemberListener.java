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

  void onGroupFlagChanged(int threadId, long msgId);

  void onMemberAdded(int tag, long msgId);

  void onMemberNickChanged(int threadId, long msgId);

  void onMemberRemoved(int tag, long msgId);

  void onGroupNameChanged(int threadId, long msgId);

  void onGroupNameCleared(int threadId, long msgId);

  void onMemberRoleChanged(int threadId, long msgId);
}

package unnamed;

import java.util.HashMap;

/**
 * Group results that GroupEventRelay hands on from the IM client: code is the result (0 success,
 * 1 failure) and groupId the group. The single and map forms of the settings key boolean flags by
 * setting name, and a boxed flag may be null.
 */
public interface GroupMemberListener {

  void onSettingChanged(int code, long groupId, String key, Boolean value);

  void onSettingsLoaded(int code, long groupId, HashMap<String, Boolean> settings);

  void onKicked(long groupId);

  void onManagerTransferred(int code, long groupId);

  void onMemberAdded(int code, long groupId);

  void onGroupAddedToList(int code, long groupId);

  void onGroupExited(int code, long groupId);

  void onGroupNameChanged(int code, long groupId);

  void onGroupDescriptionChanged(int code, long groupId);

  void onGroupRemovedFromList(int code, long groupId);
}

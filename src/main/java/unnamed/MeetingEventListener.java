package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meeting screen's callbacks from MeetingSdkManager, most of which carry the room id first.
 * All eleven methods must be implemented, since none has a default.
 */
public interface MeetingEventListener {

  void notifyNetworkChange(int networkState);

  void onOpenVideoRes(int resCode, int sid);

  void onApplyMeetingRoler(int resCode, int musicOnhold, short role);

  void onBehaviorNotify(int vlid, long uid, byte type, HashMap<Integer, Integer> infos);

  void onKickClient(int vlid, long uid, short device);

  void onMemberDelta(int vlid, List<Long> addMember, List<Long> delMember);

  void onMeetingRolerChange(int vlid, Map<Long, Short> role);

  void onPVLSetRecvStreamRes(long uid, int vlid, int resCode, byte recv);

  void onMessageInfo(MeetingMessage msg);

  void onLimitModeChange(int vlid, int limitmode, long uid);

  void onCloseVideoRes(int resCode, int sid);
}

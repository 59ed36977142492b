package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat event callbacks, most of which carry a status first. All eleven methods must be
 * implemented, since none has a default.
 */
public interface ChatEventListener {

  void onCount(int count);

  void onStatus(int status, int tag);

  void onTypeChanged(int status, int tag, short type);

  void onMembersChanged(int status, long l, byte b, HashMap<Integer, Integer> map);

  void onSessionUpdated(int status, long l, short value);

  void onListsChanged(int status, List<Long> list, List<Long> list2);

  void onMapChanged(int status, Map<Long, Short> map);

  void onMessageUpdated(long msgId, int msgSeqId, int msgStatus, byte code);

  void onResult(MeetingMessage meetingMessage);

  void onTimeChanged(int status, int tag, long ts);

  void onCleared(int status, int tag);
}

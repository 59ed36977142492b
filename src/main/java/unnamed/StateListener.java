package unnamed;

import java.util.HashMap;

/**
 * Per-message state changes. The single and map forms both key boolean flags by uuid string, and a
 * boxed flag may be null.
 */
public interface StateListener {

  void onStateChanged(int type, long id, String uuid, Boolean flag);

  void onStateMapChanged(int type, long id, HashMap<String, Boolean> map);

  void onUpdate(long log);

  void onDelete(int threadId, long msgId);

  void onAdd(int tag, long msgId);

  void onMark(int threadId, long msgId);

  void onUnmark(int tag, long msgId);

  void onHide(int threadId, long msgId);

  void onShow(int threadId, long msgId);

  void onLock(int threadId, long msgId);
}

package unnamed;

import java.util.ArrayList;

/**
 * Every callback carries an id and a timestamp, and onRecords also passes members.
 */
public interface RecordListener {

  void onRecord(int id, long ts);

  void onRecords(int id, long ts, ArrayList<ChatMember> members);

  void onDeleted(int id, long ts);

  void onUpdated(int id, long ts);
}

package unnamed;

import java.util.List;

/**
 * Receives RecentChat lists as built by SessionConverter.
 */
public interface RecentChatListener {

  void onType(ChatType type);

  void onMessage(ChatSession session, int flag);

  void onMessages(List<RecentChat> list);
}

/*
 * Chat message callbacks: some report changes to single items by String id and int tag, and others
 * deliver loaded ChatMessage lists, a single message, a flag change or a name change.
 */
package unnamed;

import java.util.List;

public interface ChatItemListener {

  void onFlagChanged(int id, int code, boolean flag);

  void onListLoaded(int id, List<ChatMessage> chatMessageList);

  void onItem(ChatMessage chatMessage);

  void onStatusChanged(String id, int status);

  void onDetail(String id, MessageState body, TransferState state, int size);

  void onNameChanged(String oldName, String newName, int id);

  void onItems(List<ChatMessage> chatMessageList);

  void onRemoved(String id, int tag);

  void onAdded(String id, int tag);

  void onUpdated(String id, int tag);
}

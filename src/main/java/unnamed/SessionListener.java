package unnamed;

import java.util.List;

/**
 * Success and failure both carry a ResultCode2. Item lists arrive as added or removed.
 */
public interface SessionListener {

  void onUpdated(long gid, int id);

  void onSuccess(ResultCode2 code, long gid);

  void onResultItem(ResultCode2 code, ContactItem item);

  void onItemsAdded(List<ContactItem> items);

  void onRemoved(long id, int code);

  void onFailure(ResultCode2 code, long gid);

  void onItemsRemoved(List<ContactItem> items);
}

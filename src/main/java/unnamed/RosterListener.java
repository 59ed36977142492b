package unnamed;

import java.util.List;

/**
 * Success and failure both carry a RosterResultCode. Item lists arrive as added or removed.
 */
public interface RosterListener {

  void onUpdated(long gid, int id);

  void onSuccess(RosterResultCode code, long gid);

  void onResultItem(RosterResultCode code, ContactItem item);

  void onItemsAdded(List<ContactItem> items);

  void onRemoved(long id, int code);

  void onFailure(RosterResultCode code, long gid);

  void onItemsRemoved(List<ContactItem> items);
}

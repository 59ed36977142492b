/*
 * Converts group list items into SortableItem entries in input order, one entry for each item.
 * Each entry copies the name and the gid and gets a sortKey derived from the name.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListConverter {

  /**
   * Returns null for null input. Items with an empty or blank name get no sortKey, so SortableItem orders
   * them first.
   */
  public static List<SortableItem> toContactItems(List<GroupListItem> groupListItems) {
    List<SortableItem> contactItems = null;
    if (groupListItems == null) {
      return null;
    } else {
      contactItems = new ArrayList<SortableItem>();
      for (GroupListItem item : groupListItems) {
        SortableItem groupSession = new SortableItem();
        groupSession.name = item.name;
        groupSession.id = item.gid;
        if (!TextUtils.isEmpty(item.name) && TextUtils.getTrimmedLength(item.name) > 0) {
          // First character after trimming; the trimmed-length check above guarantees there is
          // one.
          String firstChar = Character.toString(item.name.trim().toCharArray()[0]);
          // A first character in the U+4E00 to U+9FA5 range gets the first pinyin form of the
          // whole name as its key. Any other name is its own key, untrimmed, so " abc" keeps its
          // leading space.
          if (firstChar.matches("[\u4E00-\u9FA5]+")) {
            String[] strings = PinyinUtils.toPinyinPair(item.name);
            groupSession.sortKey = strings[0];
          } else {
            groupSession.sortKey = item.name;
          }
        }
        contactItems.add(groupSession);
      }
    }
    return contactItems;
  }
}

/*
 * Item ordered by sortKey only; null keys sort before any non-null key, and id and name are
 * ignored.
 */
package unnamed;

public class SortableItem implements Comparable {

  public String sortKey;
  public long id;
  public String name;

  @Override
  public int compareTo(Object o) {

    // Casts directly, so comparing with an object of another type throws ClassCastException.
    SortableItem entry = (SortableItem) o;

    int compareResult = 0;
    if (sortKey != null && entry.sortKey != null) {
      compareResult = sortKey.compareTo(entry.sortKey);
    } else if (sortKey != null ) {
      compareResult = 1;
    } else if (entry.sortKey != null) {
      compareResult = -1;
    } else {
      compareResult = 0;
    }

    return compareResult;
  }
}

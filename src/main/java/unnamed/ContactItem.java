/*
 * Contact entry whose natural order compares names only. A null argument or one that is not a
 * ContactItem sorts this item first, and a null name sorts after any non-null name.
 */
package unnamed;

public class ContactItem implements Comparable {

  public long id;
  public String name;
  public String alias;

  public boolean flagged;
  public boolean virtual;

  @Override
  public int compareTo(Object o) {
    if (this == o) {
      return 0;
    }
    if (o == null || !(o instanceof ContactItem)) {
      return -1;
    }

    ContactItem that = (ContactItem) o;

    if (that.name != null && name == null) {
      return 1;
    } else if (that.name == null && name != null) {
      return -1;
    } else if (name == null) {
      return 0;
    } else {
      // Case-sensitive String order, so "Bob" comes before "alice".
      return name.compareTo(that.name);
    }
  }
}

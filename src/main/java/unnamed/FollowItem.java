/*
 * Plain holder pairing a long id with an enabled flag, which default to 0 and false.
 */
package unnamed;

public class FollowItem {

  public boolean enabled;
  public long id;
}

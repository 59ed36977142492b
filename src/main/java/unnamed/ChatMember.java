/*
 * Holds one chat member's uid, nick, join time and avatar url.
 */
package unnamed;

public class ChatMember {
  public long memberUid;
  public String nick = null;
  public long joinTs;
  public String avatarUrl = null;

  @Override
  public String toString() {
    return "uid__" + joinTs + "role__" + nick;
  }
}

/*
 * Maps roster items and cache entries to ContactItem. The roster nick and remark become name and
 * alias, and a star of exactly 1 sets flagged.
 */
package unnamed;

public class SessionMapper {

  public static ContactItem toSession(RosterItem rosterItem) {
    ContactItem groupSession = new ContactItem();
    groupSession.id = rosterItem.uid;
    groupSession.name = rosterItem.nick;
    groupSession.alias = rosterItem.remark;
    if (rosterItem.star == 1) {
      groupSession.flagged = true;
    }
    return groupSession;
  }

  /**
   * Same mapping as FlaggedSessionMapper, except that virtual stays false and alias is null.
   */
  public static ContactItem toSessionFromAccount(PubCacheEntry cacheEntry) {

    ContactItem groupSession = new ContactItem();
    groupSession.id = cacheEntry.timestamp;
    groupSession.name = cacheEntry.key;
    groupSession.alias = null;
    if (cacheEntry.size == 1) {
      groupSession.flagged = true;
    }

    return groupSession;
  }
}

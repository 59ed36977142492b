/*
 * Maps a cache entry to a virtual ContactItem: timestamp becomes the id, key the name, and a size
 * of 1 the flag.
 */
package unnamed;

public class FlaggedSessionMapper {

  public static ContactItem toFlaggedSession(PubCacheEntry cacheEntry) {

    ContactItem groupSession = new ContactItem();
    groupSession.id = cacheEntry.timestamp;
    groupSession.name = cacheEntry.key;
    groupSession.virtual = true;
    groupSession.flagged = cacheEntry.size == 1;

    return groupSession;
  }
}

/*
 * One search match: uid and category are fixed at construction; name, pubUid and occupants stay
 * unset unless filled in.
 */
package unnamed;

import java.util.Set;

public class SearchHit {
    public SearchHit(long uid, SearchCategory category) {
        this.uid = uid;
        this.category = category;
    }

    public long uid;
    public SearchCategory category;
    public String name;
    public long pubUid;
    public Set<String> occupants;
}

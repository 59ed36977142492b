/*
 * Search request: query text, an optional chat for message search, and a category set that starts
 * empty, skips nulls and holds each category once.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class SearchQuery {
    public SearchQuery(String query) {
        this.query = query;
        categories = new HashSet<SearchCategory>();
    }

    public void addCategory(SearchCategory category) {
        if (category != null){
            categories.add(category);
        }
    }

    public String query;
    public ChatIdentity message;
    public Set<SearchCategory> categories;
}

/*
 * One batch of hits tagged with the query text that produced it.
 */
package unnamed;

import java.util.List;

public class SearchResults {
    public List<SearchHit> results;
    public String query;

}

/*
 * Query request: fullSync chooses a full or incremental query, and count is sent as given.
 */
package unnamed;

public class QueryCollectsEvent {

    public boolean fullSync;
    public int count;

}

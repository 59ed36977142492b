/*
 * Asks for deletion of the saved item with this server id.
 */
package unnamed;

public class DeleteCollectEvent {
    public String id;
}

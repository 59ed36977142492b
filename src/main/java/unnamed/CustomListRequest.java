/*
 * Request carrying the single numeric target id for a custom list.
 */
package unnamed;

public class CustomListRequest {

    public long targetId;
}

package unnamed;

/**
 * Outcome of removing a micro app from the user's list; content holds the server's message when
 * it refused.
 */
public class DeleteAppItemsResult extends BaseResult {
    public String content;
}

package unnamed;

/**
 * One force flag; false by default, so an unset value lets the refresh interval skip the fetch.
 */
public class FetchMyAppListRequest {
	public boolean force;
}

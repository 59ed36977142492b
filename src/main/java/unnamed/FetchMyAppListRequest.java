package unnamed;

/**
 * One success flag; false by default, so an unset value reads as unsuccessful.
 */
public class FetchMyAppListRequest {
	public boolean success;
}

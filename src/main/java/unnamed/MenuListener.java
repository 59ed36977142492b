package unnamed;

/**
 * Optional callbacks for a chat menu's click requests and their results.
 */
public interface MenuListener
{
	void onMenuResult(MenuClickResult event);

	void onLinkSent(MenuClickRequest request);

}

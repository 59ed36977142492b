package unnamed;

/**
 * Value stored in each menu tree node: item type, URL and owning panel.
 */
class MenuItemData
{
	final ChatMenuPanel owner;
	String type;
	String url;

	MenuItemData(ChatMenuPanel owner,String type, String url)
	{
		this.owner = owner;
		this.type = type;
		this.url = url;
	}
}

/*
 * Shows a chat's custom menu as a two-level tree and acts on item taps. requestMenu posts a load
 * request keyed by the chat id. The matching MenuListEvent arrives through the main-thread bus the
 * constructor registers with, and becomes the tree. Taps on items of type "view" open the item URL
 * in a web page; other taps post a click request, and its MenuClickResult is passed back through
 * the optional MenuListener. onInit unregisters from the bus before the superclass runs.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.chatkit.widget.TreeNode;
import com.sankuai.xm.chatkit.widget.TreeNodeList;
import com.sankuai.xmpp.AbstractChatActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.utils.CollectionUtils;

import java.util.ArrayList;

public class ChatMenuPanel extends SelectablePanelView implements PanelSelectionListener
{
	private AbstractChatActivity activity;
	private MainThreadEventBus eventBus;
	private AsyncEventBus sender;
	private ChatSession session;
	private MenuListener menuListener;

	public ChatMenuPanel(AbstractChatActivity activity, AsyncEventBus sender, MainThreadEventBus eventBus, ChatSession session)
	{
		super(activity, true, true, null);
		this.activity = activity;
		this.sender = sender;
		this.eventBus = eventBus;
		this.session = session;
		// ChatMenuPanel does not implement MenuListener, so this call resolves to the inherited
		// overload and makes the panel its own selection listener.
		setListener(this);
		eventBus.register(this);
	}

	public ChatMenuPanel setListener(MenuListener listener) {
		this.menuListener = listener;
		return this;
	}

	public void requestMenu() {
		MenuLoadRequest request = new MenuLoadRequest();
		request.menuId = session.getChatId();
		sender.post(request);
	}

	@Override
	public void onItemClick(SelectablePanelView panel, TreeNode targetData)
	{
		MenuItemData itemData = (MenuItemData) targetData.value;
		if (TextUtils.equals(itemData.type, "view"))
		{
			openLinkPage(targetData);
		}
		else
		{
			sendLinkMessage(targetData);
		}
	}

	@Override
	public boolean onItemSwitch(SelectablePanelView panel, TreeNode fromMenuData, TreeNode toMenuData)
	{
		// Returns true only when the target opened a link page; every other type sends a click
		// request and returns false.
		boolean result = false;
		MenuItemData now = (MenuItemData) toMenuData.value;
		if (TextUtils.equals(now.type, "view"))
		{
			openLinkPage(toMenuData);
			result = true;
		}
		else
		{
			sendLinkMessage(toMenuData);
		}
		return result;
	}

	@Override
	protected void onInit()
	{
		eventBus.unregister(this);
		super.onInit();
	}

	@Subscribe
	public void onMenuLoaded(MenuListEvent event)
	{
		// Events for other chats are ignored, and an empty or null item list leaves the current
		// tree in place.
		if (session.getChatId() == event.menuId)
		{
			ArrayList<PubMenuItem> items = event.items;
			if (!CollectionUtils.isEmpty(items))
			{
				TreeNodeList dataList = new TreeNodeList();
				for (PubMenuItem item : items)
				{
					TreeNode node = buildMenuItem(item);
					// Only direct children become nodes; deeper descendants of a child item are
					// not added.
					if (!CollectionUtils.isEmpty(item.getChildren()))
					{
						node.children = new ArrayList<TreeNode>();
						for (PubMenuItem childItem : item.getChildren())
						{
							TreeNode childNode = buildMenuItem(childItem);
							node.children.add(childNode);
						}
					}
					dataList.addNode(node);
				}
				setConfig(dataList);
			}
		}
	}

	private void openLinkPage(TreeNode node)
	{
		MenuItemData itemData = (MenuItemData) node.value;
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("link_url", itemData.url);
		activity.startActivity(intent);
	}

	private void sendLinkMessage(TreeNode node)
	{
		MenuItemData itemData = (MenuItemData) node.value;
		MenuClickRequest linkRequest = new MenuClickRequest();
		linkRequest.menuId = session.getChatId();
		// The item's url field is sent as the click parameter.
		linkRequest.menuParam = itemData.url;
		sender.post(linkRequest);
		if (menuListener != null) {
			menuListener.onLinkSent(linkRequest);
		}
	}

	@Subscribe
	public void onMenuClicked(MenuClickResult event)
	{
		if (event.menuId == session.getChatId())
		{
			// An error result shows a toast but is still passed to the listener.
			if (event.status == ResultStatus.ERROR)
			{
				Toast.makeText(activity, R.string.tt_menu_failed, Toast.LENGTH_SHORT).show();
			}
			if (menuListener != null) {
				menuListener.onMenuResult(event);
			}
		}
	}

	private TreeNode buildMenuItem(PubMenuItem menuItem)
	{
		TreeNode node = new TreeNode();
		node.text = menuItem.getKey();
		// The menu item's key becomes the visible text; its type and content are kept as
		// MenuItemData for the tap handlers.
		node.value = new MenuItemData(this, menuItem.getType(), menuItem.getContent());
		return node;
	}
}

/*
 * Item panel of chat plugins that passes a selection on to the plugin's fragment. At construction
 * it walks the registered plugins and reuses each fragment already present under its tag, or
 * creates one from the plugin's factory. New fragments are added in a single transaction that is
 * executed at once, so they are attached before any selection arrives. Selecting an index calls
 * the matching fragment with the session and reports a statistics event.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sankuai.xmpp.AbstractChatActivity;
import com.sankuai.xmpp.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class PluginPanelManager extends ItemPanelView implements ItemSelectionListener
{
	private AbstractChatActivity activity;
	private PluginPanel pluginConfig;
	private ChatSession session;
	private FragmentManager fragmentManager;
	private Map<PluginType, PluginSelectionListener> pluginFragments = new HashMap<PluginType, PluginSelectionListener>();

	public PluginPanelManager(AbstractChatActivity activity, PluginPanel pluginConfig, ChatSession session)
	{
		super(activity, pluginConfig.getPluginItems());
		this.activity = activity;
		this.pluginConfig = pluginConfig;
		this.session = session;
		initPluginFragments();
		setListener(this);
	}

	@Override
	public void onIndexChanged(ItemPanelView itemPanelView, int newIndex)
	{
		PluginItem pluginItem = pluginConfig.getPlugin(newIndex);
		if (pluginItem != null)
		{
			pluginFragments.get(pluginItem.type).selectItem(session);
			StatisticsTrackerProvider.getInstance().report(getClass(), "plugin_" + pluginItem.name);
		}
	}

	private void initPluginFragments()
	{
		fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = null;
		// Counts the position in the registry's plugin list; each new fragment receives it through
		// selectIndex.
		int index = 0;
		for (PluginItem pluginItem : PluginRegistry.getInstance(getContext()).createPanel().getPlugins())
		{
			String tag = buildFragmentTag(pluginItem.type);
			BaseFragment impl = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (impl == null)
			{
				impl = pluginItem.interactFactory.getFragment();
				// A newly created fragment is added and stored only if it implements
				// PluginSelectionListener.
				if (impl instanceof PluginSelectionListener)
				{
					((PluginSelectionListener) impl).selectIndex(index);
					if (transaction == null)
					{
						transaction = fragmentManager.beginTransaction();
					}
					transaction.add(impl, tag);
				}
			}
			if (impl != null)
			{
				pluginFragments.put(pluginItem.type, (PluginSelectionListener) impl);
			}
			index++;
		}
		if (transaction != null)
		{
			transaction.commit();
			// Runs the commit immediately instead of leaving it for the main thread's queue.
			fragmentManager.executePendingTransactions();
		}
	}

	public static String buildFragmentTag(PluginType pluginType)
	{
		// A type whose toString gives X gets the tag PluginsInteract:X, the same tag
		// findFragmentByTag uses to reuse the fragment.
		return "PluginsInteract:" + pluginType.toString();
	}
}

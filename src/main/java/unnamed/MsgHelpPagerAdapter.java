/*
 * Supplies two pager pages, a group list fragment and a system list fragment. Each is created at
 * most once per adapter and afterwards returned from fragmentCache.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.sankuai.xmpp.MsgHelpSelectGroupListFragment;
import com.sankuai.xmpp.MsgHelpSelectSystemListFragment;

import java.util.HashMap;

public class MsgHelpPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	/**
	 * Keyed by page position. Only keys 0 and 1 are ever stored.
	 */
	private final HashMap<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>(3);

	public MsgHelpPagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			if (fragmentCache.get(0) == null) {
				fragmentCache.put(0, new MsgHelpSelectGroupListFragment());
			}
			return fragmentCache.get(0);

		case 1:
			if (fragmentCache.get(1) == null) {
				fragmentCache.put(1, new MsgHelpSelectSystemListFragment());
			}
			return fragmentCache.get(1);

		// Any other position returns the page 0 fragment, creating it first if needed.
		default:
			if (fragmentCache.get(0) == null) {
				fragmentCache.put(0, new MsgHelpSelectGroupListFragment());
			}
			return fragmentCache.get(0);
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
}

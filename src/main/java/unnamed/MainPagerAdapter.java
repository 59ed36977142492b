/*
 * Supplies the four main tabs to a view pager as fragments, creating a new fragment each time the
 * pager asks for a position.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.sankuai.xmpp.ChatListFragment;
import com.sankuai.xmpp.RosterListFragment;
import com.sankuai.xmpp.SettingsFragment;
import com.sankuai.xmpp.microapp.MicroAppListFragment;

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	/**
	 * Must match the cases in getItem(int), which are positions 0 to 3.
	 */
	private static final int TAB_COUNT = 4;
	private android.support.v4.app.FragmentManager fragmentManager;

	public MainPagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}

	@Override
	public Fragment getItem(final int i) {
		Fragment ret = null;
		switch (i) {
		case 0:
			ret = new ChatListFragment();
			break;
		case 1:
			ret = new RosterListFragment();
			break;
		case 2:
			ret = new MicroAppListFragment();
			break;
		case 3:
			ret = new SettingsFragment();
			break;
		// Positions outside 0 to 3 fall back to a new chat list fragment.
		default:
			ret = new ChatListFragment();
		}
		return ret;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

	/**
	 * 按 ViewPager 生成的 tag 查找已添加的 Fragment
	 */
	public Fragment getFragmentAt(int viewId, int index) {
		// Builds the tag that FragmentPagerAdapter gives the fragments it adds, where getItemId
		// defaults to the position. View id 7 and index 2 give "android:switcher:7:2". The lookup
		// returns null if that fragment has not been added yet.
		String name = "android:switcher:" + viewId + ":" + getItemId(index);
		return fragmentManager.findFragmentByTag(name);
	}
}

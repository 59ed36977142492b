/*
 * Lets a component hand over the BaseFragment it owns to a caller.
 */
package unnamed;

import com.sankuai.xmpp.BaseFragment;

public interface FragmentProvider {
    public BaseFragment getFragment();
}

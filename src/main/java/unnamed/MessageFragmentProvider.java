/*
 * Lets a component hand over its MessageFragment to a caller.
 */
package unnamed;

import com.sankuai.xmpp.message.MessageFragment;

public interface MessageFragmentProvider {
    public MessageFragment getMessageFragment();
}

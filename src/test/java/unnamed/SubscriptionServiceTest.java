package unnamed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.PubChatActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The public-account job from the start: from the contacts tab's list of public accounts the user
 * opens one, follows it, opens its chat, taps its menu's item, whose answer comes in the chat, and
 * unfollows it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class SubscriptionServiceTest {

    /** The shown view under root whose text is text; null if none. */
    static TextView shown(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void followedMenuAnsweredInTheChatAndUnfollowed() throws Exception {
        Activity main = PeerPhone.startLoggedIn(Device.standIn(), 1001L);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        Device.run();
        main.findViewById(R.id.root_right_public).performClick();
        ListView list = (ListView) Device.next().findViewById(android.R.id.list);
        Device.waitFor("公司新闻 listed", () -> list.getCount() == 2);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ChatToggle) list.getAdapter().getItem(i)).id == 2001L) {
                list.performItemClick(null, i, i);
            }
        }
        PubProfileActivity profile = (PubProfileActivity) Device.next();
        View action = profile.findViewById(R.id.wechat_prep);
        Device.waitFor("the follow button", () -> shown(action, "Follow") != null);
        action.performClick();
        Device.waitFor("followed", () -> shown(action, "Unfollow") != null);

        profile.findViewById(R.id.btn_subscription_2_chat).performClick();
        PubChatActivity chat = (PubChatActivity) Device.next();
        View screen = chat.getWindow().getDecorView();
        Device.waitFor("the menu", () -> shown(screen, "最新") != null);
        View item = shown(screen, "最新");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Device.waitFor("the answer in the chat", () -> shown(screen, "最新：公司的新闻与通知") != null);

        chat.finish();
        Device.back();
        action.performClick();
        Device.waitFor("unfollowed", () -> shown(action, "Follow") != null);
        assertNotNull(shown(action, "Follow"));
    }
}

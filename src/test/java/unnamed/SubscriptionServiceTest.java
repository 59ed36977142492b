package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.MessageListFragment;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.PubChatActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The public-account job from the start: from the contacts tab's list of public accounts the user
 * opens one, follows it, opens its chat, taps its menu's item, whose answer comes in the chat,
 * sends a text, shown as his after the answer, finds both on reopening the chat, and unfollows it.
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

    /** The chat's last rows: the menu's answer, then my text on my side, each with its time. */
    static boolean mineAfterAnswer(PubChatActivity chat) {
        java.util.List<ChatMessage> rows = chat.getMessageListFragment().getMessageAdapter().getMessages();
        int n = rows.size();
        if (n < 2 || !(rows.get(n - 2).getBody() instanceof TextSpan) || !(rows.get(n - 1).getBody() instanceof TextSpan)) {
            return false;
        }
        ChatMessage answer = rows.get(n - 2);
        ChatMessage mine = rows.get(n - 1);
        return "最新：公司的新闻与通知".equals(((TextSpan) answer.getBody()).text)
                && "打印机卡纸了，三楼东侧那台".equals(((TextSpan) mine.getBody()).text)
                && MessageListFragment.getMessageDirection(answer) == CallDirection.DIRECTION_IN
                && MessageListFragment.getMessageDirection(mine) == CallDirection.DIRECTION_OUT
                && answer.getSequence() > 0 && mine.getSequence() >= answer.getSequence();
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
            if (((FollowItem) list.getAdapter().getItem(i)).id == 2001L) {
                list.performItemClick(null, i, i);
            }
        }
        PubProfileActivity profile = (PubProfileActivity) Device.next();
        View action = profile.findViewById(R.id.wechat_prep);
        Device.waitFor("the follow button", () -> shown(action, "Follow") != null);
        action.performClick();
        Device.waitFor("followed", () -> shown(action, "Unfollow") != null);

        // the notify box tapped itself: the state the tap gave it is sent, and the box keeps it
        CheckBox notify = (CheckBox) profile.findViewById(R.id.checkbox_notify);
        boolean tapped = !notify.isChecked();
        ShadowToast.reset();
        notify.performClick();
        Device.waitFor("the setting's answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(tapped, notify.isChecked());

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

        chat.findViewById(ChatViewIds.menu_to_text_switcher).performClick();
        ((EditText) chat.findViewById(R.id.edit)).setText("打印机卡纸了，三楼东侧那台");
        chat.findViewById(R.id.send).performClick();
        Device.waitFor("my text after the answer, on my side", () -> mineAfterAnswer(chat));
        chat.finish();
        Device.back();
        profile.findViewById(R.id.btn_subscription_2_chat).performClick();
        PubChatActivity again = (PubChatActivity) Device.next();
        Device.waitFor("both on reopening", () -> mineAfterAnswer(again));
        again.finish();
        Device.back();
        action.performClick();
        Device.waitFor("unfollowed", () -> shown(action, "Follow") != null);
        assertNotNull(shown(action, "Follow"));
    }
}

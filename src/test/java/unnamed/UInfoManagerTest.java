package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;
import standin.Account;
import standin.StandIn;

/**
 * The roster from the start: the contacts tab lists a colleague by name; his profile, opened from
 * that row, shows his phone (masked) and his e-mail's account, and its message row opens his chat.
 * A colleague who registered with his phone only shows by name on his profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class UInfoManagerTest {

    /** The contacts tab's row of uid, once it shows name; null before. */
    private static View row(ListView list, long uid, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.getTag() instanceof ContactItem && ((ContactItem) v.getTag()).id == uid
                    && name.equals(((TextView) v.findViewById(R.id.user_name)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void colleaguesProfileFromTheRoster() throws Exception {
        Activity main = PeerPhone.startLoggedIn(Device.standIn(), 1001L);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        View header = main.findViewById(R.id.root_bottom);
        while (!(header instanceof ListView)) {
            header = (View) header.getParent();
        }
        ListView list = (ListView) header;
        Device.waitFor("李娜 in the roster", () -> row(list, 1002L, "李娜") != null);
        View lina = row(list, 1002L, "李娜");
        list.performItemClick(lina, list.getPositionForView(lina), 0);
        ProfileActivity profile = (ProfileActivity) Device.next();

        Device.waitFor("her phone", () -> "138 **** ****".equals(
                ((TextView) profile.findViewById(R.id.mobile)).getText().toString()));
        assertEquals("lina", ((TextView) profile.findViewById(R.id.company)).getText().toString());
        profile.findViewById(R.id.button_panel).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1002L, ((ChatSession) chat.getSerializableExtra("dxId")).getChatId());
    }

    @Test
    public void profileOfAColleagueWhoRegisteredByPhone() throws Exception {
        StandIn standIn = Device.standIn();
        // registered with his phone only: no e-mail, so his passport is the phone
        Account newcomer = standIn.state.register("13900000088", "86");
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        VcardManager vcards = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(VcardManager.class);
        Device.waitFor("the own card", () -> vcards.getContact(new VcardId(1001L, VcardType.UTYPE)) != null);

        // as a group's member list opens a member's profile
        main.startActivity(new Intent(main, ProfileActivity.class).putExtra("uid", newcomer.uid));
        ProfileActivity profile = (ProfileActivity) Device.next();
        Device.waitFor("his name", () -> newcomer.name.equals(
                ((TextView) profile.findViewById(R.id.name)).getText().toString()));
    }
}

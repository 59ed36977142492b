package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.business.BusinessRosterListActivity;
import com.sankuai.xmpp.business.BusinessRosterListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Reply;
import standin.StandIn;

/**
 * The business roster from the start: its screen asks the roster service for the accounts of a
 * newer version; a reply whose account does not parse leaves the list empty, and the same version
 * asked again, now whole, fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class BizRosterManagerTest {

    @Test
    public void aNewVersionThatFailedToParseIsTakenWhenAskedAgain() throws Exception {
        StandIn standIn = Device.standIn();
        // version 2 of the roster: one account, whose pubUid is first not a number
        String[] pubUid = {"财务"};
        AtomicInteger asked = new AtomicInteger();
        standIn.http.route("/mtinfo/api/v1/bizAccount/accounts", r -> {
            JsonObject account = new JsonObject();
            account.addProperty("bizId", 1);
            account.addProperty("bizUid", 3001);
            account.addProperty("bizName", "财务");
            account.addProperty("pubUid", pubUid[0]);
            account.addProperty("status", 1);
            JsonArray accounts = new JsonArray();
            accounts.add(account);
            JsonObject data = new JsonObject();
            data.addProperty("ver", "2");
            data.add("accounts", accounts);
            asked.incrementAndGet();
            return Reply.ok(data);
        });
        Activity main = PeerPhone.startLoggedIn(standIn, 1003L);

        main.startActivity(new Intent(main, BusinessRosterListActivity.class));
        Activity roster = Device.next();
        Device.waitFor("the roster asked", () -> asked.get() == 1);
        long read = System.currentTimeMillis() + 1000;
        Device.waitFor("the reply read", () -> System.currentTimeMillis() > read);
        roster.finish();
        Device.back();

        pubUid[0] = "2001";
        main.startActivity(new Intent(main, BusinessRosterListActivity.class));
        FragmentActivity again = (FragmentActivity) Device.next();
        BusinessRosterListFragment list = (BusinessRosterListFragment) again.getSupportFragmentManager()
                .findFragmentByTag(BusinessRosterListFragment.class.getSimpleName());
        Device.waitFor("the roster asked again", () -> asked.get() == 2);
        Device.waitFor("the account listed", () -> list.getListAdapter().getCount() > 0);
        assertTrue(list.getListAdapter().getCount() > 0);
    }
}

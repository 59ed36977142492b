package unnamed;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.OrgActivity;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The org tree from the start: the contacts tab's org row opens the tree, the company under the
 * top, its departments under it, a department's members under that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class OrgCacheManagerTest {

    /** The names of the rows that the org screen shows, sorted. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((OrgTreeNode) adapter.getItem(i)).name);
        }
        Collections.sort(names);
        return names;
    }

    /** Waits for the rows, then taps the one named tap, if any. */
    static void walk(ListView list, List<String> shown, String tap) throws Exception {
        Device.waitFor("the rows " + shown, () -> rows(list).equals(shown));
        for (int i = 0; tap != null && i < list.getCount(); i++) {
            if (tap.equals(((OrgTreeNode) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void orgTreeFromTheContactsTab() throws Exception {
        Activity main = PeerPhone.startLoggedIn(Device.standIn(), 1001L);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        Device.run();
        main.findViewById(R.id.root_bottom).performClick();
        OrgActivity org = (OrgActivity) Device.next();
        ListView list = (ListView) org.findViewById(android.R.id.list);

        walk(list, Arrays.asList("示例科技"), "示例科技");
        walk(list, Arrays.asList("研发部", "行政部"), "研发部");
        walk(list, Arrays.asList("张伟", "李娜"), null);
    }
}

package com.sankuai.xmpp.microapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.ProviderFirstApplication;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.db.MicroApplicationColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The apps tab of the main screen lists the user's micro apps from the micro app table, and a tap
 * on a web app opens it in the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProviderFirstApplication.class, shadows = NetworkTypeNameShadow.class)
public class MicroAppListFragmentTest {

    @Test
    public void listedWebAppOpensInWebView() throws Exception {
        DxContext.getInstance().login(1001L, "token");
        ContentValues app = new ContentValues();
        app.put("id", 7);
        app.put("name", "Wiki");
        app.put("type", "h5");
        app.put("uri", "http://127.0.0.1/wiki");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MicroApplicationColumns.CONTENT_URI, app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_TAB_INDEX, 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MicroAppListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MicroAppListFragment) {
                fragment = (MicroAppListFragment) f;
            }
        }
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gridview);
        // the list's loader reads the table off the main thread
        long deadline = System.currentTimeMillis() + 10000;
        while (grid.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/wiki", started.getStringExtra("link_url"));
    }
}

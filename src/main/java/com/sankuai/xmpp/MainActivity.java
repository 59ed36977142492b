package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xmpp.login.LoginHelper;
import com.sankuai.xmpp.utils.DxUriUtils;

import unnamed.ActivityToolbarHelper;
import unnamed.LogoutEvent;
import unnamed.MainPagerAdapter;
import unnamed.Subscribe;

/**
 * The main screen, that the other screens start and return to: four tabs in a pager, the chat
 * list, the contacts, the micro apps and the settings, under a title bar that the tabs share.
 * <p>
 * Its intent may name the tab to show ("tab_index", 0 to 3). The action
 * "com.sankuai.xmpp.login.finish" comes from a login screen that has logged in; the action
 * "com.sankuai.xmpp.login.back" from a login screen that the user left without logging in, or
 * from a logout, and closes the app. A chat link (chatapp://www.chat.example/chat?..., a
 * notification's tap) opens that chat over the tabs. Without a login the tabs are not built: the foreground
 * tracker of the base class opens the login screen.
 */
public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    public static final String ACTION_LOGIN_FINISH = "com.sankuai.xmpp.login.finish";
    public static final String ACTION_LOGIN_BACK = "com.sankuai.xmpp.login.back";
    public static final String EXTRA_TAB_INDEX = "tab_index";

    private static final int[] TAB_IDS = {R.id.main_tab_chats, R.id.main_tab_contacts,
            R.id.main_tab_apps, R.id.main_tab_more};
    private static final int[] TAB_TITLES = {R.string.main_tab_chats, R.string.main_tab_roster_title,
            R.string.main_tab_apps, R.string.main_tab_more};

    private ActivityToolbarHelper toolbarHelper;
    private ViewPager viewPager;
    private TextView appsCountView;
    private View appsDotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.beforeSetContentView();
        super.onCreate(savedInstanceState);
        if (ACTION_LOGIN_BACK.equals(getIntent().getAction())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        toolbarHelper.afterSetContentView();
        toolbarHelper.setTitle(TAB_TITLES[0]);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        appsCountView = (TextView) findViewById(R.id.main_tab_apps_count);
        appsDotView = findViewById(R.id.main_tab_apps_dot);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        if (DxContext.getInstance().hasCredentials()) {
            showTabs(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (ACTION_LOGIN_BACK.equals(intent.getAction())) {
            finish();
            return;
        }
        if (DxContext.getInstance().hasCredentials()) {
            showTabs(intent);
        }
    }

    /**
     * Builds the tabs once, then shows the tab that the intent names.
     */
    private void showTabs(Intent intent) {
        if (viewPager.getAdapter() == null) {
            viewPager.setOffscreenPageLimit(TAB_IDS.length - 1);
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
            viewPager.addOnPageChangeListener(this);
            markTab(viewPager.getCurrentItem());
        }
        if (intent.getData() != null) {
            DxUriUtils.openUri(this, intent.getData());
        }
        final int index = intent.getIntExtra(EXTRA_TAB_INDEX, -1);
        if (index >= 0 && index < TAB_IDS.length) {
            // After the pager's first layout: a page shown before it would get its visible hint
            // before the page's fragment is created.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectTab(index);
                }
            });
        }
    }

    /**
     * The tab's own page sets the bar up again once shown, so the bar first gets the tab's name.
     */
    private void selectTab(int index) {
        if (viewPager.getAdapter() == null) {
            return;
        }
        toolbarHelper.reset();
        toolbarHelper.setVisible(true);
        toolbarHelper.setTitle(TAB_TITLES[index]);
        viewPager.setCurrentItem(index, false);
        markTab(index);
    }

    private void markTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        markTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * After a logout the login screen takes the place of the tabs.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        startActivity(new Intent(this, LoginHelper.getLoginActivityClass()));
        finish();
    }

    /**
     * The title bar that the tabs share.
     */
    public ActivityToolbarHelper getToolbarHelper() {
        return toolbarHelper;
    }

    /**
     * The count badge of the micro apps tab.
     */
    public TextView getTitleView() {
        return appsCountView;
    }

    /**
     * The dot of the micro apps tab, for news without a count.
     */
    public View getAvatarView() {
        return appsDotView;
    }
}

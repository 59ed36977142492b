/*
 * Lets the user pick contacts and groups for a DXMSGHELPER config entry across two pager tabs, and
 * shows each pick as a removable chip in a horizontal strip. addPeers seeds the starting picks,
 * and addPeer and removePeer apply later toggles. Clicking a chip removes the pick here and asks
 * both tab fragments to unselect it. selectedUids holds the current picks and initialUids the
 * starting ones. The confirm button posts only the difference between them as a ConfigEntryList,
 * then waits for the matching ConfigListResult.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sankuai.xmpp.views.HackyViewPager;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.ConfigItem;
import unnamed.ConfigController;
import unnamed.ConfigEntryList;
import unnamed.ConfigListResult;
import unnamed.MsgHelpPagerAdapter;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.SelectListener;
import unnamed.VcardManager;
import unnamed.VcardType;

public class MsgHelperSelectListActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    @InjectView(R.id.tab_group)
    private RadioGroup tabGroup;

    @InjectView(R.id.peer_list_selected_scroller)
    HorizontalScrollView scrollView;

    MsgHelpPagerAdapter tabAdapter;

    /**
     * Index into tabIds and into the pager pages: 0 for tab_cstm and 1 for tab_org. It is saved
     * under "tab_index" so it survives recreation.
     */
    private int selectedTab = 0;
    private int[] tabIds = new int[]{R.id.tab_cstm, R.id.tab_org};

    @Inject
    private ConfigController configController;

    @Inject
    private VcardManager vcardController;

    private ActivityTitleBar titleBar;
    /**
     * Current picks, mapping each uid to a type code: 2 for a person, 1 for a group. On confirm
     * the code becomes ConfigItem.type.
     */
    private Map<Long, Integer> selectedUids = new HashMap<Long, Integer>();
    /**
     * Picks that were seeded through addPeers. On confirm they are compared with selectedUids to
     * find what was added or removed.
     */
    private Map<Long, Integer> initialUids = new HashMap<Long, Integer>();

    /**
     * Chip click handler. The chip's tag is its uid, so the pick is dropped here and pager
     * fragments 0 and 1 are both told to unselect it, which keeps their lists in step with the
     * strip.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long uid = (Long) v.getTag();
            removePeer(uid);
            Fragment fragment = tabAdapter.getItem(0);
            if (fragment instanceof SelectListener) {
                ((SelectListener) fragment).unselect(uid);
            }
            fragment = tabAdapter.getItem(1);
            if (fragment instanceof SelectListener) {
                ((SelectListener) fragment).unselect(uid);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.prepare();
        setContentView(R.layout.group_helpconfig_list);
        titleBar.attach();
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button is the confirm action handled by onClick below; updateConfirmButton
        // later adds the pick count to its label.
        titleBar.setRightButtonListener(this);
        titleBar.setRightButtonText(R.string.ok);
        titleBar.show();

        HackyViewPager pager = (HackyViewPager) findViewById(R.id.config_helpper_msg_viewpager);
        tabAdapter = new MsgHelpPagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(tabAdapter);
        tabGroup.setOnCheckedChangeListener(this);
        pager.setShouldIntercept(true);
        // Returning true consumes every touch on the pager, so swiping does nothing and pages
        // change only through the radio tabs.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Restores the tab chosen before recreation, falling back to the first tab.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab_index", 0);
        }
        tabGroup.check(tabIds[selectedTab]);
    }

    /**
     * Every dialog id gets the same non-cancelable loading dialog. Id 0 is shown while a config
     * change is pending and removed on failure.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = new ProgressDialog(this, R.style.TransparentFrameWindowStyle);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A check of the tab already shown is ignored. Otherwise the radio id is mapped to a page
        // index and the pager jumps there without a scroll animation; an unknown id keeps the old
        // index.
        if (checkedId != tabIds[selectedTab]) {
            switch (checkedId) {
                case R.id.tab_cstm:
                    selectedTab = 0;
                    break;
                case R.id.tab_org:
                    selectedTab = 1;
                    break;
            }
            ((ViewPager) findViewById(R.id.config_helpper_msg_viewpager)).setCurrentItem(selectedTab, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab_index", selectedTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * The label shows the pick count in parentheses, e.g. three picks give the OK text followed by
     * (3).
     */
    private void updateConfirmButton() {
        titleBar.showRightButton();
        titleBar.setRightButtonText("确定(" + selectedUids.size() + ")");
    }

    /**
     * Finds the chip by its uid tag. The empty hint reappears only once selectedUids has no
     * entries, so callers must remove the uid from the map first.
     */
    protected void removePeerView(long uid) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.peer_list_layout);
        View v = layout.findViewWithTag(uid);
        if (v != null) {
            layout.removeView(v);
        }
        if (selectedUids.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Duplicate uids are ignored. A new pick gets a fading chip and an updated count.
     */
    public void addPeer(Long uid, boolean isPerson) {
        if (!selectedUids.containsKey(uid)) {
            selectedUids.put(uid, isPerson ? 2 : 1);
            addPeerView(uid, isPerson, true);
            updateConfirmButton();
        }
    }

    /**
     * Seeds the starting picks without animation and records each one in both maps, so an
     * unchanged seed produces no config change on confirm. A null list does nothing.
     */
    protected void addPeers(List<Long> peers, boolean isPerson) {
        if (peers != null) {
            for (long uid : peers) {
                addPeerView(uid, isPerson, false);
                selectedUids.put(uid, isPerson ? 2 : 1);
                initialUids.put(uid, isPerson ? 2 : 1);
            }
            updateConfirmButton();
        }
    }

    /**
     * The chip's tag holds the uid, which removePeerView and the click handler use to find it. The
     * scroll is posted so it runs after the new chip is laid out, bringing the right end, where
     * chips are added, into view.
     */
    protected void addPeerView(long uid, boolean isPerson, boolean anim) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.peer_list_layout);
        PeerInfoLayout child = (PeerInfoLayout) getLayoutInflater().inflate(R.layout.view_peer_selected, null);
        child.setTag(uid);
        child.setSession(uid, isPerson ? VcardType.PSTYPE : VcardType.GTYPE);
        child.setOnClickListener(itemClickListener);
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        layout.addView(child, itemParam);
        if (anim) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            animation.setDuration(600);
            child.startAnimation(animation);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Unknown uids are ignored, so a second removal of the same uid does nothing.
     */
    public void removePeer(Long uid) {
        if (selectedUids.containsKey(uid)) {
            selectedUids.remove(uid);
            removePeerView(uid);
            updateConfirmButton();
        }
    }

    /**
     * Confirm builds one entry per changed pick. For initial {5, 7} and current {7, 9}, uid 9 gets
     * value "true", uid 5 gets "false", and 7 is skipped. The type carries the 2/1 code and the
     * tag holds the uid as text.
     */
    @Override
    public void onClick(View v) {
        ConfigEntryList configEntryList = new ConfigEntryList();
        ArrayList<ConfigItem> configs = new ArrayList<ConfigItem>();
        for (Map.Entry<Long, Integer> selected : selectedUids.entrySet()) {
            if (!initialUids.containsKey(selected.getKey())) {
                ConfigItem entry = new ConfigItem();
                entry.name = "DXMSGHELPER";
                entry.value = "true";
                entry.type = selected.getValue();
                entry.tag = String.valueOf(selected.getKey());
                configs.add(entry);
            }
        }
        for (Map.Entry<Long, Integer> selected : initialUids.entrySet()) {
            if (!selectedUids.containsKey(selected.getKey())) {
                ConfigItem entry = new ConfigItem();
                entry.name = "DXMSGHELPER";
                entry.value = "false";
                entry.type = selected.getValue();
                entry.tag = String.valueOf(selected.getKey());
                configs.add(entry);
            }
        }
        // If nothing changed, the screen closes without posting. Otherwise the list goes to the
        // background bus and the loading dialog blocks the screen until the result arrives.
        if (configs.isEmpty()) {
            finish();
        } else {
            configEntryList.configs = configs;
            backgroundBus.post(configEntryList);
            showDialog(0);
        }
    }

    @Subscribe
    public void onConfigResult(ConfigListResult result) {
        // Reacts only to results holding exactly one entry named DXMSGHELPER. Success closes the
        // screen; any other status removes the loading dialog and shows a failure toast.
        if (result.configs != null && result.configs.size() == 1 && "DXMSGHELPER".equals(result.configs.get(0).name)) {
            if (result.status == ResultStatus.SUCCESS) {
                finish();
            } else {
                removeDialog(0);
                Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}

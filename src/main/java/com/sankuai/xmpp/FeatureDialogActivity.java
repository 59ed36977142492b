/*
 * Shows a short onboarding pager inside a dialog-styled activity. onCreate inflates the layout,
 * and setupPager connects a GuidePagerAdapter and a circle indicator to the injected pager. Each
 * GuideFragment page fills its image, title and description from the static resource arrays, using
 * its page index. Any click routed to onClick closes the screen with a fade.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.CustomCirclePagerIndicator;
import com.sankuai.xmpp.views.WrapContentHeightViewPager;

import roboguice.activity.RoboFragmentActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FeatureDialogActivity extends RoboFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.onboarding_pager)
    private WrapContentHeightViewPager viewPager;

    /**
     * The three arrays are read in parallel by the same index, so they must keep the same length
     * and order; two entries give two pages, index 0 and 1.
     */
    static int[] iconIds = {R.drawable.helper_picture1, R.drawable.helper_picture2};
    static int[] titleIds = {R.string.h_f_3, R.string.p_f_3};
    static int[] descriptionIds = {R.string.h_f_2, R.string.p_f_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_feature);

        setupPager();
    }

    private void setupPager() {
        CustomCirclePagerIndicator indicator = (CustomCirclePagerIndicator) findViewById(R.id.onborder_pager_indicator);
        indicator.setCirclePadding(30);

        GuidePagerAdapter adapter = new GuidePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        finish();
        // Called right after finish so this animation pair replaces the default closing
        // transition.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    public static class GuideFragment extends RoboFragment {
        private int position;

        /**
         * The page index travels in the arguments under "tag", so it is still there when the
         * framework recreates the fragment.
         */
        static GuideFragment newInstance(int position) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("tag", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                // Read before super.onCreate; with no arguments, position stays 0 and the page
                // shows the first entry of each array.
                position = args.getInt("tag", 0);
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_onboarding, container, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.img);
            TextView titleView = (TextView) v.findViewById(R.id.title);
            TextView descriptionView = (TextView) v.findViewById(R.id.description);

            // position indexes all three arrays; a value past their length throws
            // ArrayIndexOutOfBoundsException.
            imageView.setImageResource(iconIds[position]);
            titleView.setText(titleIds[position]);
            descriptionView.setText(descriptionIds[position]);

            return v;
        }
    }
}

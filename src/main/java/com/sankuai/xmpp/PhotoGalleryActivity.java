/*
 * Shows a full-screen pager over the PictureItem list passed in the "photo_list" extra, opening at
 * the photo whose id matches the "id" extra. A "current/total" indicator uses 1-based page
 * numbers. setupPager builds or reuses the adapter and sets the starting page only when no page
 * has been recorded yet. onPageSelected keeps the indicator current, and onPageScrollStateChanged
 * re-posts autoScrollTask once the pager settles on a different page.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.sankuai.xmpp.message.picture.PictureItem;
import unnamed.ChatSession;
import unnamed.PhotoPagerAdapter;

public class PhotoGalleryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    private List<PictureItem> photos = new ArrayList<PictureItem>();
    private ChatSession dxId;
    private TextView pageIndicator;
    private int currentPage = 0, savedPage;
    private Animation fadeInAnimation, fadeOutAnimation;
    private Handler handler = new Handler();
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xmpp_photo_gallery_activity);
        pageIndicator = (TextView) findViewById(R.id.photo_indicator);
        // The list may be null, in which case setupPager returns before creating an adapter.
        photos = (ArrayList<PictureItem>) getIntent().getSerializableExtra("photo_list");
        dxId = (ChatSession) getIntent().getSerializableExtra("dx_id");

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setDuration(1000);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setDuration(1000);
        setupPager();
    }

    void setupPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        if (photos == null) {
            return;
        }
        PhotoPagerAdapter adapter;
        // An existing adapter is given the new list rather than replaced.
        if (pager.getAdapter() == null) {
            adapter = new PhotoPagerAdapter(getSupportFragmentManager(), photos);
            pager.setAdapter(adapter);
        } else {
            adapter = ((PhotoPagerAdapter) pager.getAdapter());
            adapter.setPhotos(photos);
        }
        // String.valueOf turns a missing extra into the text "null", which matches only a photo
        // whose id is that text.
        String gid = String.valueOf(getIntent().getStringExtra("id"));
        // find current item index
        int currentIndex = 0;
        // The last matching photo wins; with no match the pager starts at index 0.
        for (int i = 0; i < photos.size(); i++) {
            PictureItem photo = photos.get(i);
            if (TextUtils.equals(photo.getId(), gid)) {
                currentIndex = i;
            }
        }
        // A currentPage of 0 means no page has been shown yet. Example: a match at index 2 of 5
        // photos gives currentPage 3 and the indicator "3/5".
        if (currentPage == 0) {
            currentPage = currentIndex + 1;
            savedPage = currentPage;
            pager.setCurrentItem(currentIndex, false);
        }
        pageIndicator.setText(currentPage + "/" + photos.size());
        pager.setOnPageChangeListener(this);
        // Removing the task before posting it ensures only one copy is pending.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 1500);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        handler.removeCallbacks(autoScrollTask);
        // The pager's zero-based position is converted to the 1-based number shown.
        currentPage = position + 1;
        pageIndicator.setText(currentPage + "/" + photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The task is re-posted only after scrolling stops on a page other than the last one
        // recorded.
        if (state == ViewPager.SCROLL_STATE_IDLE && savedPage != currentPage) {
            savedPage = currentPage;
            handler.postDelayed(autoScrollTask, 1500);
        }
    }
}

package com.sankuai.xmpp.imagepicker;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.MimeUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * One page per picked image. A GIF page is a drawee that plays the animation; any other page is a
 * zoomable PhotoView that stays empty until the fragment's loader hands it the decoded bitmap.
 * Each page is tagged with its URI, which is how the fragment finds it again.
 */
class ImagePagerAdapter extends PagerAdapter {

    private final ImagePreviewFragment fragment;
    private final ArrayList<Uri> uris;

    ImagePagerAdapter(ImagePreviewFragment fragment, ArrayList<Uri> uris) {
        this.fragment = fragment;
        this.uris = uris;
    }

    public Uri getUri(int position) {
        return uris.get(position);
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Uri uri = uris.get(position);
        View page;
        if ("gif".equalsIgnoreCase(MimeUtils.getExtension(ImageUtils.resolveFilePath(container.getContext(), uri)))) {
            SimpleDraweeView drawee = new SimpleDraweeView(container.getContext());
            drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            drawee.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
            drawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onPhotoTap(v, 0, 0);
                }
            });
            page = drawee;
        } else {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(fragment);
            page = photoView;
        }
        page.setTag(uri);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

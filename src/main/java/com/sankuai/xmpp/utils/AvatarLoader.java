package com.sankuai.xmpp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;

/**
 * Loads avatars by url into one ImageView through the app's ImageLoader; an empty url shows the
 * placeholder.
 */
public class AvatarLoader {
    private final ImageLoader loader;
    private final ImageView view;

    private AvatarLoader(ImageLoader loader, ImageView view) {
        this.loader = loader;
        this.view = view;
    }

    public static AvatarLoader create(Context context, ImageView view) {
        return new AvatarLoader(ImageLoader.with(context), view);
    }

    /**
     * Shows the drawable instead of any avatar still loading.
     */
    public void setPlaceholder(int resId) {
        loader.clear(view);
        view.setImageResource(resId);
    }

    public void load(String url, final ImageOptions options) {
        if (TextUtils.isEmpty(url)) {
            setPlaceholder(options.placeholderRes);
            return;
        }
        loader.load(url).placeholder(options.placeholderRes).into(view, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess() {
            }

            @Override
            public void onLoadFailed() {
                if (options.errorRes != 0) {
                    view.setImageResource(options.errorRes);
                }
            }
        });
    }
}

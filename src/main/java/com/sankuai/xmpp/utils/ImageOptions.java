package com.sankuai.xmpp.utils;

/**
 * How an avatar is shown: the drawable shown while it loads or when there is no picture, and the
 * one shown when loading fails.
 */
public class ImageOptions {
    int placeholderRes;
    int errorRes;

    public ImageOptions setPlaceholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public ImageOptions setError(int resId) {
        this.errorRes = resId;
        return this;
    }
}

/*
 * Keeps the Context a panel was built with and gives subclasses an onInit hook, which package code
 * runs through the final initPanel; log writes debug messages through AppLogger.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import unnamed.AppLogger;

/**
 * 面板基类
 */
    public abstract class BasePanel {

    private final Context context;

    public BasePanel(Context context) {
        this.context = context;
    }

    final void initPanel() {
        onInit();
    }

    /**
     * 自定义面板的初始化，可以在此事件内进行控件初始化等
     */
    protected void onInit() {

    }

    public final Context getContext() {
        return context;
    }

    public void log(String msg) {
        AppLogger.logDebug(msg);
    }
}

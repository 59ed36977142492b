/*
 * Describes one installed map app by its package, label and URI builder, and launches it with a
 * view intent for a route. If the app's own URI cannot be handled, it falls back to the generic
 * geo URI.
 */
package com.sankuai.xmpp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xmpp.message.location.PositionInfo;

/**
 * 地图应用
 */
public class MapApp {

    public final String packageName;
    public final String label;
    public final MapUriBuilder uriBuilder;
    /**
     * True when no builder was registered for the package, so launch goes straight to the generic
     * URI.
     */
    private final boolean useDefaultBuilder;

    MapApp(String packageName, String label, MapUriBuilder uriBuilder) {
        this.packageName = packageName;
        this.label = label;
        if (uriBuilder == null) {
            this.uriBuilder = MapAppUtils.defaultBuilder;
            useDefaultBuilder = true;
        } else {
            this.uriBuilder = uriBuilder;
            useDefaultBuilder = false;
        }
    }

    /**
     * 启动这个地图应用程序
     *
     * @param context 上下文
     * @param from    起点
     * @param to      终点
     */
    public void launch(Context context, PositionInfo from, PositionInfo to) {
        boolean useDefault = useDefaultBuilder;
        // 首先构造intent 可以设置指定包名(只有默认地图应用跟构造的intent需要设置包名)
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both attempts stay pinned to this package, so the fallback never opens a different map
        // app.
        intent.setPackage(packageName);

        if (!useDefault) {
            Uri uri = uriBuilder.buildUri(from, to);

            intent.setData(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                //尝试用默认地图应用跳转
                useDefault = true;
            }
        }
        // Also reached after the custom URI failed; if this attempt fails too, the error is only
        // logged and nothing is shown.
        if (useDefault) {
            intent.setData(MapAppUtils.defaultBuilder.buildUri(from, to));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}

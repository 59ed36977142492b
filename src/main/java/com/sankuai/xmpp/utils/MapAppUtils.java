/*
 * Finds installed map apps by asking the package manager which activities can view a generic geo
 * URI, then pairs each package with its registered URI builder. The static map holds the
 * app-specific builders keyed by package name; packages missing from it get a null builder, which
 * MapApp turns into the default-builder path.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sankuai.xmpp.message.location.PositionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地图类型
 */
public class MapAppUtils {

    /**
     * Keyed by exact package name; filled once in the static block and only read afterwards.
     */
    private static Map<String, MapUriBuilder> uriBuilders = new HashMap<String, MapUriBuilder>();
    static MapUriBuilder defaultBuilder;

    static {
        defaultBuilder = new DefaultMapUriBuilder();
        uriBuilders.put("com.baidu.BaiduMap", new BaiduMapUriBuilder());
        uriBuilders.put("com.autonavi.minimap", new AutonaviUriBuilder());
        uriBuilders.put("com.sogou.map.android.maps", new SogouUriBuilder());
    }

    /**
     * 获取安装的地图数据
     *
     * @param context 上下文
     * @return 地图数据
     */
    public static List<MapApp> getInstalledMapApps(Context context) {
        Map<String, MapApp> mapApps = new HashMap<String, MapApp>();

        // test for default map app
        PositionInfo from = new PositionInfo();
        PositionInfo to = new PositionInfo();
        //自测空值,生成默认uri,不会得到空
        Intent defaultMapIntent = new Intent(Intent.ACTION_VIEW, defaultBuilder.buildUri(from, to));

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(defaultMapIntent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    MapUriBuilder uriBuilder = uriBuilders.get(packageName);
                    MapApp app = new MapApp(packageName, PackageInfoUtils.getAppLabel(context, packageName), uriBuilder);
                    // Keying by package collapses several matching activities of one app into a
                    // single entry.
                    mapApps.put(app.packageName, app);
                }
            }
        }

        // Returns null, not an empty list, when nothing matches; list order follows HashMap
        // iteration and is not defined.
        return mapApps.isEmpty() ? null : new ArrayList<MapApp>(mapApps.values());
    }
}

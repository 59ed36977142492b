package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListHelper {
    public static AppListResult getAppList(Context context) {
        cacheSdkPackages(context);
        AppListResult result = new AppListResult();
        List<String> packageList = queryPackages(context);
        result.setPackages(joinPackages(packageList));
        return result;
    }

    public static AppListResult getAvailableApp(Context context, String appId) {
        cacheSdkPackages(context);
        List<String> packageList = queryPackages(context);
        boolean exist = false;
        for (String p : packageList) {
            if (TextUtils.equals(p, appId)) {
                exist = true;
                break;
            }
        }
        AppListResult result = null;
        if (exist) {
            result = new AppListResult();
            result.setPacketId("ID_NOT_AVAILABLE");
            result.setAvailableApp(appId);
            result.setPackages(joinPackages(packageList));
        }
        return result;
    }

    public static AppListResult getSdkApp(Context context, String appId) {
        cacheSdkPackages(context);
        String str = SessionCache.getString("sdkapps_key", "");
        String[] array = str.split(",");
        boolean exist = false;
        if (array != null) {
            for (String a : array) {
                if (TextUtils.equals(appId, a)) {
                    exist = true;
                    break;
                }
            }
        }
        AppListResult result = null;
        if (exist) {
            result = new AppListResult();
            result.setPacketId("ID_NOT_AVAILABLE");
            result.setSdkApp(appId);
            result.setPackages(joinPackages(queryPackages(context)));
        }
        return result;
    }

    private static List<String> queryPackages(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.sankuai.mtmp.COMMUNICATE");
        List<ResolveInfo> receivers = null;
        try {
            receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES);
        } catch (RuntimeException e) {
        }

        List<String> packageList = new ArrayList<String>();
        if (receivers != null) {
            for (ResolveInfo res : receivers) {
                packageList.add(res.activityInfo.packageName);
            }
        }
        return packageList;
    }

    public static void cacheSdkPackages(Context context) {
        SessionCache.putString("sdkapps_key", joinPackages(queryPackages(context)));
    }

    private static String joinPackages(List<String> packageList) {
        return TextUtils.join(",", packageList);
    }
}

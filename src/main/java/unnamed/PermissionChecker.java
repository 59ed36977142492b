package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

/**
 * 检查权限的工具类，方法涵盖开发过程中常用的系统权限.
 */
public class PermissionChecker {
	/**
	 * 判断是否有指定的权限.
	 *
	 * @param context    全局的执行环境，不能为null.
	 * @param permission Android系统权限.
	 * @return true表示有该权限；false表示没有该权限.
	 */
	public static boolean hasPermission(Context context, String permission) {
		// An empty name is an error, not a "not granted" result.
		if (TextUtils.isEmpty(permission)) {
			throw new IllegalArgumentException("permission is null");
		}

		// Checks this process's own pid and uid, so the answer is about this app.
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断是否有录音权限.
	 *
	 * @param context 全局的执行环境，不能为null.
	 * @return true表示有该权限；false表示没有该权限.
	 */
	public static boolean hasRecordAudioPermission(Context context) {
		return hasPermission(context, "android.permission.RECORD_AUDIO");
	}

	/**
	 * 判断是否有读取手机状态的权限.
	 *
	 * @param context 全局的执行环境，不能为null.
	 * @return true表示有该权限；false表示没有该权限.
	 */
	public static boolean hasReadPhoneStatePermission(Context context) {
		return hasPermission(context, "android.permission.READ_PHONE_STATE");
	}

}

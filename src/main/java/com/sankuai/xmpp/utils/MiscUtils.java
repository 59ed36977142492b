/*
 * Small Android helpers that query ActivityManager for the app's process state and top activity,
 * load a class or a string resource by name, and log their findings through DxLog.
 */
package com.sankuai.xmpp.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class MiscUtils {
	public static boolean isAppOnForeground(Context context)
	{
		boolean isActive = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// 返回本机正在执行的各个app的pid和process状态. 包括android系统自带的, 在后台运行(不可见)的app.
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// Only the process named exactly after the package, the main process, is
				// considered; other processes of the app are ignored.
				if (appProcess.processName.equals(context.getPackageName())) {
					DxLog.logForObject("MiscUtils", "isApplicationOnForground importance : " + appProcess.processName + ", importance : " + appProcess.importance);
					// Any importance other than IMPORTANCE_FOREGROUND, visible included, counts as
					// not in the foreground.
					if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isActive = true;
					}
				}
			}
		}

		DxLog.logForObject("MiscUtils", "isApplicationOnForeground foreground : " + isActive);
		return isActive;
	}

	public static Class<?> classForName(String className) {
		Class<?> clazz = null;
		try {
			// Returns null after printing the stack trace when the class cannot be found.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		// Matches the running process by pid, returning null when the list is unavailable or has
		// no entry for this pid.
		if (appProcesses == null) {
			return null;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	public static boolean isMainProcess(Context context){
		String pn = getCurrentProcessName(context);
		// TextUtils.equals treats a null name as unequal, so an unknown process counts as not the
		// main one.
		return TextUtils.equals(pn, context.getPackageName());
	}

	public static String getStringResourceByName(Context context,String aString){
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		// An unknown name makes getIdentifier return 0, and getString then throws
		// Resources.NotFoundException.
		return context.getResources().getString(resId);
	}

	public static boolean isTopActivity(String cmdName,Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
		String cmpNameTemp = null;
		if(null != runningTaskInfo && !runningTaskInfo.isEmpty() && null != runningTaskInfo.get(0).topActivity){
			// The first task is the most recent one, and its top activity's fully qualified class
			// name must equal cmdName exactly.
			cmpNameTemp=(runningTaskInfo.get(0).topActivity).getClassName();
		}
		if(null == cmpNameTemp)
			return false;
		DxLog.logForObject("MiscUtils", "isTopActivity cmdName : " + cmdName+", cmpNameTemp : "+cmpNameTemp);
		return cmpNameTemp.equals(cmdName);
	}
	}

/*
 * Builds paths under a fixed app folder on external storage and creates missing directories when
 * storage is mounted. The root is computed once, when the class loads. getDir and getCacheDir
 * return the path even if storage is absent or creation fails, while getLegacyDir only builds a
 * path.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StoragePaths
{
	static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	static final String appRootDir = externalRoot + "/examplecorp/xmpp";

	public static String getReceiveDir()
	{
		return getDir("files_recv");
	}

	public static String getSdkDir(String name)
	{
		// Only the sdk folder is created; the appended name is not.
		String path = getDir("sdk");
		if (!TextUtils.isEmpty(name)) {
			path = path + File.separator + name;
		}
		return path;
	}

	@Deprecated
	public static String getLegacyDir(String name)
	{
		String oldAppRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.examplecorp.xmpp";
		if (!TextUtils.isEmpty(name)) {
			oldAppRoot = oldAppRoot + File.separator + name;
		}
		return oldAppRoot;
	}

	public static String getDir(String name)
	{
		String path = appRootDir;
		if (!TextUtils.isEmpty(name))
		{
			path = path + File.separator + name;
		}
		File dir = new File(path);
		if ((isExternalStorageMounted()) && (!dir.exists()))
		{
			dir.mkdirs();
		}
		return path;
	}

	public static boolean isExternalStorageMounted()
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	public static String getCacheDir(String name)
	{
		// getCacheDir("img") gives <root>/.cache/img.
		String cachePath = appRootDir + "/.cache";
		if (!TextUtils.isEmpty(name))
		{
			cachePath = cachePath + File.separator + name;
		}
		File dir = new File(cachePath);
		if ((isExternalStorageMounted()) && !dir.exists())
		{
			dir.mkdirs();
		}
		return cachePath;
	}
}

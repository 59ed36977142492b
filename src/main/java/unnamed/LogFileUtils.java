/*
 * Static helpers for log files on disk; no method keeps state. copyFile and listFilesSorted log
 * failures and return false or null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogFileUtils {

	/**
	 * flag is the FileOutputStream append flag: true appends to newPathFile and false overwrites
	 * it. Copies in 1024-byte chunks and returns true only when the whole copy completed.
	 */
	public static boolean copyFile(String oldPathFile, String newPathFile, boolean flag) {
		boolean result = false;
		try {
			InputStream inStream = new FileInputStream(oldPathFile);
			OutputStream fs = new FileOutputStream(newPathFile, flag);
			byte[] buffer = new byte[1024];
			int byteRead = 0;
			while ((byteRead = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteRead);
			}
			inStream.close();
			fs.flush();
			fs.close();
			result = true;
		} catch (FileNotFoundException e) {
			ProtoLog.error("FileUtils.moveFile, FileNotFoundException ex=" + e.getMessage() 
					+ ", infile=" + oldPathFile + ", outfile=" + newPathFile);
		} catch (Exception e) {
			ProtoLog.error("FileUtils.moveFile, ex=" + e.getMessage() 
					+ ", infile=" + oldPathFile + ", outfile=" + newPathFile);
		}
		return result;
	}
	
	public static void deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Also returns true when the path is missing, is not a directory, or cannot be listed, so
	 * callers treat all of these as nothing to list.
	 */
	public static boolean isEmptyDir(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null for a missing, non-directory or empty folder and on any error. Otherwise
	 * returns its entries sorted by lastModified ascending, oldest first, e.g. times 300, 100, 200
	 * become 100, 200, 300.
	 */
	public static List<File> listFilesSorted(String folder) {
		File dir = new File(folder);
		if (isEmptyDir(dir)) {
			return null;
		}
		List<File> ret = null;
		try {
			File[] files = dir.listFiles();
			List<File> arr = new ArrayList<File>();
			for (File file : files) {
				arr.add(file);
			}
			Collections.sort(arr, new Comparator<File>() {

				@Override
				public int compare(File lhs, File rhs) {
					// return 0:lhs=rhs 1:lhs>rhs -1:lhs<rhs
					if (lhs.lastModified() > rhs.lastModified()) {
						return 1;
					} else if (lhs.lastModified() == rhs.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
			ret = arr;
		} catch (Exception e) {
			ProtoLog.error("FileUtils.sortFiles,e=" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Uses the app's external files directory when external storage is mounted, else the internal
	 * files directory. The result ends in a slash, so a file name can be appended directly.
	 */
	public static String getLogDir(Context ctx) {
		String logDir = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			logDir = ctx.getExternalFilesDir(null) + "/elephent/logs/";
		} else {
			logDir = ctx.getFilesDir() + "/elephent/logs/";
		}
		return logDir;
	}

}

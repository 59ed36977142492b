/*
 * A TimerTask that keeps a directory, or a single file, under a byte budget. Each run compares the
 * size under path with maxBytes and only logs while usage stays within the budget. Otherwise it
 * collects every file below path recursively and sorts them by oldest modification time first. It
 * then deletes them in that order until the overflow plus 10 MB is freed, keeping files whose
 * names end in .nomedia. Each run sets folder before computeFreeSpace reads it.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class OldFileCleaner extends TimerTask {
	
	private long maxBytes;
	private String path;
	private File folder;

	/**
	 * disMax is the byte budget. A null or empty path makes run log an error and return.
	 */
	public OldFileCleaner(long disMax, String path) {
		maxBytes = disMax;
		this.path = path;
	}

	@Override
	public void run() {
		long startTs = System.currentTimeMillis();
		if (TextUtils.isEmpty(path)) {
			FileLogUtils.error("vendor_base",
					"RemoveOldFilesTask.run, folder path is null");
			return;
		}
		try {
			folder = new File(path);
			long avaliableSpace = computeFreeSpace();
			// Zero or more means usage is within the budget. This includes a path that does not
			// exist, for which computeFreeSpace returns 0.
			if (avaliableSpace >= 0) {
				FileLogUtils.error("vendor_base",
						"RemoveOldFilesTask.run, ts="
								+ (System.currentTimeMillis() - startTs)
								+ ",avalibleSpace = " + avaliableSpace);
				return;
			}
			// bytes to free: the overflow plus 10 MB of headroom
			avaliableSpace = 10485760L - avaliableSpace;
			ArrayList<File> files = listFilesRecursive(folder);
			if (files == null || files.isEmpty()) {
				FileLogUtils.error("vendor_base",
						"RemoveOldFilesTask.run, ts="
								+ (System.currentTimeMillis() - startTs)
								+ ",folder is empty");
				return;
			}
			// Ascending lastModified, so the oldest files are deleted first.
			Collections.sort(files, new Comparator<File>() {
			
				@Override
				public int compare(File f0, File f1) {
					return compareByModified(f0, f1);
				}
			});
			for (File f : files) {
				// Marker files ending in .nomedia are neither deleted nor counted.
				if (f.getName().endsWith(".nomedia")) {
					continue;
				}
				// Each length counts as freed whether or not delete succeeds. Example: a 100 MB
				// budget with 105 MB used gives -5242880 and a target of 15728640 bytes; deleting
				// stops once the subtracted lengths exceed that target.
				avaliableSpace -= f.length();
				f.delete();
				if (avaliableSpace < 0) {
					break;
				}
			}
			files.clear();

		} catch (Exception e) {
			FileLogUtils.error("vendor_base",
					"RemoveOldFilesTask.run,e=" + e.getMessage());
		}
		FileLogUtils.verbose("vendor_base",
				"RemoveOldFilesTask.run, ts="
						+ (System.currentTimeMillis() - startTs)
						+ "ms, path = " + path);
	}

	/**
	 * 根据文件(夹)的修改时间进行排序
	 */
	private int compareByModified(File f1, File f2) {
		if (f1.lastModified() > f2.lastModified()) {
			return 1;
		} else if (f1.lastModified() == f2.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Subtracts the recursive size of a directory, or the length of a plain file, from maxBytes.
	 * Example: a budget of 100 with 130 used gives -30, and a missing folder gives 0.
	 */
	private long computeFreeSpace() {
		long freeSpace = 0;
		if (folder != null && folder.exists()) {
			long usedSpace = 0;
			if (folder.isDirectory()) {
				usedSpace = FileUtils.getFolderSize(folder);
			} else {
				usedSpace = folder.length();
			}
			freeSpace = maxBytes - usedSpace;
		}
		return freeSpace;
	}

	/**
	 * 递归遍历文件夹下面的所有文件
	 */
	private ArrayList<File> listFilesRecursive(File folder) {
		// Returns null for a missing path, and also when listFiles returns null, as it does for a
		// plain file. Only files are collected: directories themselves never appear, and empty
		// ones add nothing.
		if (folder != null && folder.exists()) {
			ArrayList<File> files = null;
			File[] subFiles = folder.listFiles();
			if (subFiles != null) {
				files = new ArrayList<File>();
				for (File sub : subFiles) {
					if (sub.isDirectory()) {
						ArrayList<File> subfs = listFilesRecursive(sub);
						if (subfs != null && !subfs.isEmpty()) {
							files.addAll(subfs);
						}
					} else {
						files.add(sub);
					}
				}
			}
			return files;
		} else {
			return null;
		}
	}
}

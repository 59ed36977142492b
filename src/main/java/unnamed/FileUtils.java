/*
 * Static helpers for local files: checking, deleting, moving and copying files, emptying folders,
 * reading and writing text, and extracting zip archives. Most methods catch their own exceptions,
 * print them, and answer with false or null instead of throwing. deleteDirectory removes each
 * entry through deleteQuietly, and unzip calls deleteDirectory and deleteFile to clear up.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p/>
 * 文件操作工具类
 *
 */
public class FileUtils {

    /**
     * 判断 path 指向的 文件 or 目录 是否存在
     *
     * @param path 文件路径
     */
    public static boolean exists(String path) {
        // Any exception ends in false, including the NullPointerException that File throws for a
        // null path.
        try {
            return new File(path).exists();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteFile(String path) {
        // Only SecurityException becomes false; a null path throws out of this method. A non-empty
        // folder stays, because File.delete returns false for it.
        try {
            return new File(path).delete();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves from to to, copying where a rename across file systems fails.
     */
    public static boolean renameFile(String from, String to) {
        return com.sankuai.xmpp.utils.FileUtils.renameFile(from, to);
    }

    /**
     * The file name at the end of a URL or path: the part after the last '/', without a query or
     * fragment. "http://h/xs/v/ab.amr?t=1" gives "ab.amr"; null gives "".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        // A '#' counts only when it comes before the query, so in "a.png?x#y" end stays at the
        // '?'.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        // The search for '/' starts just before end, so a slash inside the query is skipped. For
        // example, "a/b.png?x=c/d" ends at 7 and gives "b.png". With no slash, lastIndexOf gives
        // -1 and the whole name is kept.
        return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
    }

    /**
     * Copies from to to, creating to's folder; false when the copy fails.
     */
    public static boolean copyFile(String from, String to) {
        try {
            FileCopyUtil.copy(new File(from), new File(to));
            return true;
        } catch (IOException e) {
            // Only IOException maps to false; anything else the copy throws reaches the caller.
            return false;
        }
    }

    /**
     * Puts an empty .nomedia file into dir, so the media scanner keeps its files out of the
     * gallery.
     */
    public static void hideFromGallery(String dir) {
        try {
            // createNewFile leaves an existing .nomedia file untouched and returns false, which is
            // ignored here.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes of every file under folder.
     */
    public static long getFolderSize(File folder) {
        return com.sankuai.xmpp.utils.FileUtils.getFileSize(folder);
    }

    /**
     * 删除 path 指向的目录（包括该目录下的文件）
     *
     * @param path 文件路径
     */
    public static boolean deleteDirectory(String path) {
        try {
            // A null, empty or non-existent path returns false.
            if (!TextUtils.isEmpty(path)) {
                File directory = new File(path);
                if (directory.exists()) {
                    // listFiles gives null for a plain file or a read error, and the loop is then
                    // skipped.
                    File[] fs = directory.listFiles();
                    if (fs != null) {
                        for (File file : fs) {
                            // Subfolders are emptied first because deleteQuietly can only remove a
                            // folder once it is empty.
                            if (file.isDirectory()) {
                                deleteDirectory(file.getPath());
                            }
                            deleteQuietly(file);
                        }
                    }
                    // Returns true whenever the path exists, whatever the single deletes returned.
                    // The folder at path itself is kept.
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件 or 目录, 先重命名再删除重命名后的文件
     */
    public static boolean deleteQuietly(File file) {
        if (file != null) {
            // The time in milliseconds is appended to the full path, so "/d/a.txt" at 1000 becomes
            // "/d/a.txt1000" before it is deleted. A failed rename deletes nothing and gives
            // false.
            String rename = file.getAbsolutePath() + System.currentTimeMillis();
            File rm = new File(rename);
            if (file.renameTo(rm)) {
                return rm.delete();
            }
        }
        return false;
    }

    /**
     * True while shared (external) storage is mounted for writing.
     */
    public static boolean isAvailable() {
        // Only the fully mounted state counts; shared storage mounted read-only gives false.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * Makes the file's folder and the file itself where they are missing.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        try {
            // getParentFile is null for a bare name like "a.txt". Folders come first because
            // createNewFile throws when the parent is missing, and an existing file is left as it
            // is.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文本写入文件
     */
    public static boolean writeFile(String path, String content, boolean isAppend) {
        FileWriter fileWriter = null;
        try {
            // isAppend true adds content at the end; false replaces the file and creates it if it
            // is missing. The result is true once write returns; a flush or close error in finally
            // is only printed.
            fileWriter = new FileWriter(path, isAppend);
            fileWriter.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取文本内容
     */
    public static String readFile(String filePath) {
        String result = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            StringBuilder builder = new StringBuilder();
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Every line gets '\n' appended, so a file without a final newline gains one and
                // "\r\n" endings come back as "\n". An empty file gives "", and any failure,
                // including running out of memory, gives null.
                builder.append(line).append('\n');
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解压Zip文件
     *
     * @param zipPath   Zip路径
     * @param folderDir zip文件解压后上级目录
     * @param delete    是否删掉原zip文件
     */
    public static boolean unzip(String zipPath, String folderDir, boolean delete) {

        String savePath = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            String baseDir = new File(folderDir).getCanonicalPath();
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                savePath = folderDir + "/" + zipEntryName;
                // 拒绝解压到目标目录之外的条目
                String target = new File(savePath).getCanonicalPath();
                // Each entry must resolve to baseDir or to a path under baseDir plus a separator.
                // With folderDir "/d", entry "../e/x" resolves to "/e/x" and is refused. Entry
                // "../dx/f" gives "/dx/f", which starts with "/d" but not "/d/", so it is refused
                // too.
                if (!target.equals(baseDir) && !target.startsWith(baseDir + File.separator)) {
                    throw new IOException("Illegal zip entry: " + zipEntryName);
                }
                if (entry.isDirectory()) {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    continue;
                }
                // For entry "a/b.txt" under "/d", savePath "/d/a/b.txt" is cut at its last '/' to
                // "/d/a". That folder is made before the file is written; directory entries skip
                // this step and only make their folder.
                savePath = savePath.substring(0, savePath.lastIndexOf("/"));
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(folderDir + "/" + zipEntryName));
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                byte[] buffer = new byte[1024];
                int readLen = 0;
                while ((readLen = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readLen);
                }
                is.close();
                os.close();
            }
            zipFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a refused entry, empties folderDir of everything in it and
            // returns false.
            if (new File(folderDir).exists()) {
                deleteDirectory(folderDir);
            }
            return false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When delete is set, the zip is removed after both success and failure.
            if (delete) {
                deleteFile(zipPath);
            }
        }
    }
}

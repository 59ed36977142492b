package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's image file cache: downloaded pictures and avatars by url, kept in the folder that
 * configure names and trimmed to its size limit, oldest files first.
 */
public class DiskCache {
    private static final DiskCache instance = new DiskCache();

    private File dir;
    private long maxSize;
    private DiskImageCache store;

    public static DiskCache getInstance() {
        return instance;
    }

    public synchronized void configure(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.store = new DiskImageCache(dir);
    }

    /**
     * The file where key is or would be cached, existing or not (a download saves there), or null
     * when the cache is not configured.
     */
    public synchronized File getFile(String key) {
        if (store == null || key == null) {
            return null;
        }
        return store.fileFor(key);
    }

    public synchronized void put(String key, byte[] data) {
        if (store == null || key == null || data == null) {
            return;
        }
        store.put(key, data);
        trim();
    }

    /**
     * Stores what the stream holds; the stream is read to its end but not closed.
     */
    public void put(String key, InputStream in) {
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            put(key, out.toByteArray());
        } catch (IOException e) {
            // nothing cached
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }
}

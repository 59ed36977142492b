package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps downloaded image bytes in one folder, one file per URL named by the URL's MD5.
 */
public class DiskImageCache {
    private final File dir;

    public DiskImageCache(File dir) {
        this.dir = dir;
    }

    /** The cached bytes of key, or null when absent or unreadable. */
    public byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes through a temporary file, so a reader never sees half an image. */
    public void put(String key, byte[] data) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = fileFor(key);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        }
    }

    File fileFor(String key) {
        return new File(dir, Md5Util.md5(key));
    }
}

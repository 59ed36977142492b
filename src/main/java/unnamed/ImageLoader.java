package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s), file and content URIs into ImageViews or BitmapTargets. Decoded
 * bitmaps stay in a memory cache; downloaded bytes go to the DiskImageCache, so a later load of the
 * same URL reads the disk instead of the network. Results are delivered on the main thread, and
 * only to a target whose latest request they answer.
 */
public class ImageLoader {
    private static volatile ImageLoader defaultLoader;

    private final Context context;
    private final DiskImageCache diskCache;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The latest request of each target; main thread only. */
    private final Map<Object, Request> pending = new WeakHashMap<Object, Request>();

    ImageLoader(Context context, DiskImageCache diskCache) {
        this.context = context;
        this.diskCache = diskCache;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
            }
        };
    }

    /** The process-wide loader, caching in the app's cache folder. */
    public static ImageLoader with(Context context) {
        if (defaultLoader == null) {
            synchronized (ImageLoader.class) {
                if (defaultLoader == null) {
                    defaultLoader = new ImageLoaderBuilder(context).build();
                }
            }
        }
        return defaultLoader;
    }

    public static ImageLoader from(Context context) {
        return with(context);
    }

    public Request load(String url) {
        return new Request(url == null ? null : Uri.parse(url));
    }

    public Request load(Uri uri) {
        return new Request(uri);
    }

    /** Drops the pending request of view, so a late result no longer reaches it. */
    public void clear(ImageView view) {
        pending.remove(view);
    }

    public class Request {
        final Uri uri;
        int placeholderId;
        boolean skipCache;
        int targetWidth;
        int targetHeight;
        boolean exactSize;

        Request(Uri uri) {
            this.uri = uri;
        }

        public Request placeholder(int resId) {
            placeholderId = resId;
            return this;
        }

        /** Reads neither cache and keeps the result out of the memory cache. */
        public Request skipCache() {
            skipCache = true;
            return this;
        }

        /** Scales the image to exactly width x height. */
        public Request resize(int width, int height) {
            targetWidth = width;
            targetHeight = height;
            exactSize = true;
            return this;
        }

        /** Bounds the decoded size by the screen, the loader's default for full-screen images. */
        public Request withDefaults() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            targetWidth = dm.widthPixels;
            targetHeight = dm.heightPixels;
            exactSize = false;
            return this;
        }

        public void into(ImageView view) {
            into(view, null);
        }

        public void into(final ImageView view, final ImageLoadCallback callback) {
            start(view, new Delivery() {
                @Override
                public void prepare() {
                    if (placeholderId != 0) {
                        view.setImageResource(placeholderId);
                    }
                }

                @Override
                public void deliver(Bitmap bitmap, BitmapOrigin origin) {
                    view.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onLoadSuccess();
                    }
                }

                @Override
                public void fail() {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }
            });
        }

        public void into(final BitmapTarget target) {
            start(target, new Delivery() {
                @Override
                public void prepare() {
                    target.onPrepareLoad(placeholderId != 0 ? context.getResources().getDrawable(placeholderId) : null);
                }

                @Override
                public void deliver(Bitmap bitmap, BitmapOrigin origin) {
                    target.onBitmapLoaded(bitmap, origin);
                }

                @Override
                public void fail() {
                    target.onBitmapFailed(null);
                }
            });
        }

        String key() {
            return uri + "@" + targetWidth + "x" + targetHeight;
        }

        private void start(final Object target, final Delivery delivery) {
            pending.put(target, this);
            if (uri == null) {
                pending.remove(target);
                delivery.fail();
                return;
            }
            Bitmap cached = skipCache ? null : memoryCache.get(key());
            if (cached != null) {
                pending.remove(target);
                delivery.deliver(cached, BitmapOrigin.MEMORY);
                return;
            }
            delivery.prepare();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapOrigin origin = BitmapOrigin.DISK;
                    Bitmap bitmap = null;
                    try {
                        byte[] data = skipCache ? null : diskCache.get(uri.toString());
                        if (data == null) {
                            origin = BitmapOrigin.NETWORK;
                            data = fetch(uri);
                        }
                        bitmap = decode(data, targetWidth, targetHeight);
                        if (bitmap != null && exactSize) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        }
                    } catch (IOException e) {
                        FileLogUtils.error("ImageLoader", "load " + uri + " failed: " + e);
                    }
                    final Bitmap result = bitmap;
                    final BitmapOrigin from = origin;
                    if (result != null && !skipCache) {
                        memoryCache.put(key(), result);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pending.get(target) != Request.this) {
                                return;
                            }
                            pending.remove(target);
                            if (result != null) {
                                delivery.deliver(result, from);
                            } else {
                                delivery.fail();
                            }
                        }
                    });
                }
            });
        }
    }

    private interface Delivery {
        void prepare();

        void deliver(Bitmap bitmap, BitmapOrigin origin);

        void fail();
    }

    /** Reads the bytes of uri; downloaded ones are also written to the disk cache. */
    byte[] fetch(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                byte[] data = readAll(conn.getInputStream());
                diskCache.put(uri.toString(), data);
                return data;
            } finally {
                conn.disconnect();
            }
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Samples down by powers of two while the image stays at least the target size. */
    static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

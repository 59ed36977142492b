/*
 * Static, process-wide entry point for loading thumbnails into ImageViews. init must run before
 * display: it stores the application context, creates a pool of five named threads and a memory
 * cache sized at one thirty-second of the maximum heap, and takes the DiskCache instance. display
 * serves a memory hit at once and otherwise starts a BitmapLoadTask that shares these caches.
 * release drops everything, and display then does nothing until init runs again.
 */
package com.sankuai.xmpp.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.sankuai.xmpp.utils.MemoryUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DiskCache;
import unnamed.ClearableLruCache;

public class ImageLoader {
    static AtomicInteger threadCounter;
    private static Executor executor;
    private static ClearableLruCache<String, Bitmap> memoryCache;
    private static DiskCache diskCache;
    private static Context appContext;

    public static void init(Context context) {
        // Holding the application context keeps these statics from referencing an activity.
        appContext = context.getApplicationContext();
        threadCounter = new AtomicInteger(1);
        // Calling init again shuts down the previous pool before replacing it.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "BitmapBindTask #" + threadCounter.getAndIncrement());
            }
        });
        // With a 64 MiB maximum heap, 67,108,864 / 32 gives a limit of 2,097,152, counted in the
        // unit MemoryUtils.getBitmapSize returns.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 32);
        memoryCache = new ClearableLruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return MemoryUtils.getBitmapSize(value);
            }
        };
        diskCache = DiskCache.getInstance();
    }

    /**
     * Returns the started task so the caller can cancel it, or null when the bitmap came from
     * memory or init has not run.
     */
    public static AsyncTask display(ImageView imageView, Uri uri, int width, int height) {
        BitmapLoadTask task = null;
        if (memoryCache != null) {
            Bitmap bitmap = memoryCache.get(uri.buildUpon().toString());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                task = new BitmapLoadTask(appContext, memoryCache, diskCache, imageView, uri);
                // executeOnExecutor exists only from Honeycomb on; older platforms use execute
                // with the default executor.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute(width, height);
                } else {
                    task.executeOnExecutor(executor, width, height);
                }
            }
        }

        return task;
    }

    /**
     * Memory is evicted and the pool is shut down, but tasks already running keep their own
     * references to the caches.
     */
    public static void release() {
        diskCache = null;
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        memoryCache = null;
        threadCounter = null;
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        appContext = null;
    }
}

package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Downloads images over HTTP for a screen. get starts a GET on a worker thread and reports to the
 * handler on the main thread: onStart, onProgress while bytes arrive, then onSuccess with the body
 * or onFailure, and onFinish. cancelRequests drops the requests a screen started, so nothing is
 * reported to it afterwards.
 */
public class LoadingDialogHelper {

    private static final int TIMEOUT_MS = 20000;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Context, List<Future<?>>> requests = new WeakHashMap<Context, List<Future<?>>>();

    public synchronized void get(Context context, final String url, final ImageResponseHandler handler) {
        final FutureTask<?>[] future = new FutureTask<?>[1];
        future[0] = new FutureTask<Object>(new Runnable() {
            @Override
            public void run() {
                download(url, handler, future[0]);
            }
        }, null);
        executor.execute(future[0]);
        List<Future<?>> list = requests.get(context);
        if (list == null) {
            list = new ArrayList<Future<?>>();
            requests.put(context, list);
        }
        list.add(future[0]);
    }

    public synchronized void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Future<?>> list = requests.remove(context);
        if (list != null) {
            for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
                Future<?> request = it.next();
                request.cancel(mayInterruptIfRunning);
                mainHandler.removeCallbacksAndMessages(request);
            }
        }
    }

    private void download(String url, final ImageResponseHandler handler, Future<?> request) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        }, request);
        HttpURLConnection connection = null;
        int status = 0;
        Header[] headers = new Header[0];
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            status = connection.getResponseCode();
            headers = headersOf(connection);
            if (status / 100 != 2) {
                fail(handler, status, headers, null, new IOException("HTTP " + status), request);
                return;
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            long written = 0;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    in.close();
                    return;
                }
                body.write(buffer, 0, n);
                written += n;
                final long sofar = written;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(sofar, total);
                    }
                }, request);
            }
            in.close();
            final int code = status;
            final Header[] responseHeaders = headers;
            final byte[] data = body.toByteArray();
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(code, responseHeaders, data);
                    handler.onFinish();
                }
            }, request);
        } catch (final Throwable e) {
            fail(handler, status, headers, null, e, request);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final ImageResponseHandler handler, final int status, final Header[] headers,
                      final byte[] body, final Throwable error, Future<?> request) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(status, headers, body, error);
                handler.onFinish();
            }
        }, request);
    }

    private static Header[] headersOf(HttpURLConnection connection) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                list.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[list.size()]);
    }

    /**
     * Queues runnable under its request, so cancelRequests removes it while it waits, and runs it
     * only while the request is not cancelled.
     */
    private void post(final Runnable runnable, final Future<?> request) {
        if (!Thread.currentThread().isInterrupted()) {
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCancelled()) {
                        runnable.run();
                    }
                }
            }, request, SystemClock.uptimeMillis());
        }
    }
}

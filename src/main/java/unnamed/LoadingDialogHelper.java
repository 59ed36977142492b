package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                download(url, handler);
            }
        });
        List<Future<?>> list = requests.get(context);
        if (list == null) {
            list = new ArrayList<Future<?>>();
            requests.put(context, list);
        }
        list.add(future);
    }

    public synchronized void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Future<?>> list = requests.remove(context);
        if (list != null) {
            for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
                it.next().cancel(mayInterruptIfRunning);
            }
        }
    }

    private void download(String url, final ImageResponseHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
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
                fail(handler, status, headers, null, new IOException("HTTP " + status));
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
                });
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
            });
        } catch (final Throwable e) {
            fail(handler, status, headers, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final ImageResponseHandler handler, final int status, final Header[] headers,
                      final byte[] body, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(status, headers, body, error);
                handler.onFinish();
            }
        });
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

    private void post(Runnable runnable) {
        if (!Thread.currentThread().isInterrupted()) {
            mainHandler.post(runnable);
        }
    }
}

package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fluent HTTP request over HttpURLConnection used by the SDK tasks:
 * {@code FluentHttpRequest.post(url).prepare().readTimeout(5000).connectTimeout(5000).header(..)
 * .send(json).body()}. A failed connection or read throws {@link HttpException}; body() gives
 * null for an answer outside 2xx.
 */
public class FluentHttpRequest {
    private static final String TAG = "FluentHttpRequest";
    private static volatile boolean sDebug = false;

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int connectTimeout = 0;
    private int readTimeout = 0;
    private HttpURLConnection connection = null;
    private boolean prepared = false;
    private int code = -1;
    private UploadProgressListener progress = null;

    public FluentHttpRequest(CharSequence url, String method) {
        this.url = url.toString();
        this.method = method;
    }

    public static FluentHttpRequest post(CharSequence url) {
        return new FluentHttpRequest(url, "POST");
    }

    public static FluentHttpRequest get(CharSequence url) {
        return new FluentHttpRequest(url, "GET");
    }

    /**
     * Whether connections are kept open for reuse between requests (the http.keepAlive property
     * that HttpURLConnection reads).
     */
    public static void setKeepAlive(boolean keepAlive) {
        System.setProperty("http.keepAlive", Boolean.toString(keepAlive));
    }

    /**
     * Logs each request's method, URL and answer code.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Opens the connection now, so that timeouts and headers set afterwards go straight onto it.
     */
    public FluentHttpRequest prepare() {
        getConnection();
        return this;
    }

    public FluentHttpRequest connectTimeout(int timeout) {
        connectTimeout = timeout;
        if (connection != null) {
            connection.setConnectTimeout(timeout);
        }
        return this;
    }

    public FluentHttpRequest readTimeout(int timeout) {
        readTimeout = timeout;
        if (connection != null) {
            connection.setReadTimeout(timeout);
        }
        return this;
    }

    public FluentHttpRequest header(String name, String value) {
        headers.put(name, value);
        if (connection != null && !prepared) {
            connection.setRequestProperty(name, value);
        }
        return this;
    }

    public FluentHttpRequest header(String name, Number value) {
        return header(name, value != null ? value.toString() : null);
    }

    /**
     * Told how much of the request body has been written, after each 8 KB block.
     */
    public FluentHttpRequest progress(UploadProgressListener listener) {
        progress = listener;
        return this;
    }

    /**
     * Writes the text as the request body, UTF-8 encoded.
     */
    public FluentHttpRequest send(CharSequence body) {
        try {
            return write(body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /**
     * Writes the file's bytes as the request body.
     */
    public FluentHttpRequest send(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return write(readAll(in));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The answer's text, or null when the server answered with a code outside 2xx.
     */
    public String body() {
        HttpURLConnection conn = getConnection();
        InputStream in = null;
        try {
            code = conn.getResponseCode();
            if (sDebug) {
                Log.d(TAG, method + " " + url + " -> " + code);
            }
            if (code < 200 || code >= 300) {
                return null;
            }
            in = conn.getInputStream();
            return new String(readAll(in), charset(conn.getContentType()));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            closeQuietly(in);
            conn.disconnect();
        }
    }

    /**
     * True when the answer code is 2xx.
     */
    public boolean ok() {
        int c = code();
        return c >= 200 && c < 300;
    }

    /**
     * The answer's status message, e.g. "Not Found".
     */
    public String message() {
        try {
            return getConnection().getResponseMessage();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /**
     * The Content-Length of the answer, -1 when the server sent none.
     */
    public int contentLength() {
        code();
        return getConnection().getContentLength();
    }

    /**
     * The answer's body as a stream, for large downloads; the caller closes it.
     */
    public InputStream stream() {
        try {
            code();
            return getConnection().getInputStream();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /**
     * The HTTP answer code, read from the server when body() has not already done so.
     */
    public int code() {
        if (code < 0) {
            try {
                code = getConnection().getResponseCode();
            } catch (IOException e) {
                throw new HttpException(e);
            }
        }
        return code;
    }

    private FluentHttpRequest write(byte[] data) throws IOException {
        HttpURLConnection conn = getConnection();
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(data.length);
        prepared = true;
        OutputStream out = conn.getOutputStream();
        try {
            for (int off = 0; off < data.length; off += 8192) {
                int len = Math.min(8192, data.length - off);
                out.write(data, off, len);
                if (progress != null) {
                    progress.onProgress(off + len, data.length);
                }
            }
            out.flush();
        } finally {
            out.close();
        }
        return this;
    }

    private HttpURLConnection getConnection() {
        if (connection == null) {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setUseCaches(false);
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            } catch (IOException e) {
                throw new HttpException(e);
            }
        }
        return connection;
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}

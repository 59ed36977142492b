// Stand-in for the Rhino file-transfer SDK's TransferClient (com.meituan.rhino.sdk), which no
// registry serves. It runs uploads and downloads over HTTP against the transfer server named by
// the system property "rhino.server" (default http://127.0.0.1:8765, this machine):
// GET <server>/download?path=P answers the file, POST <server>/upload?path=P takes it and may
// answer JSON {"id":..,"md5":..,"opver":..}.
package com.meituan.rhino.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class TransferClient {
    private static volatile TransferClient instance;

    private final ConcurrentHashMap<String, TransferContext> contexts = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<TransferListener> listeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<TransferObserver> observers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private Context context;

    public static TransferClient getInstance() {
        if (instance == null) {
            synchronized (TransferClient.class) {
                if (instance == null) {
                    instance = new TransferClient();
                }
            }
        }
        return instance;
    }

    /** The application context, taken from the running process. */
    public synchronized Context getContext() {
        if (context == null) {
            try {
                Class<?> thread = Class.forName("android.app.ActivityThread");
                context = (Context) thread.getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return context;
    }

    public TransferContext getTransferContext(String serverPath) {
        return contexts.get(serverPath);
    }

    public void registerListener(TransferListener listener) {
        listeners.add(listener);
    }

    String serverUrl() {
        return System.getProperty("rhino.server", "http://127.0.0.1:8765");
    }

    String downloadDir() {
        return new File(getContext().getFilesDir(), "rhino").getAbsolutePath();
    }

    boolean start(int type, String serverPath, String localPath) {
        TransferContext old = contexts.get(serverPath);
        if (old != null && old.getType() == type
                && (old.getState() == TransferContext.STATE_RUNNING || old.getState() == TransferContext.STATE_WAITING)) {
            return false;
        }
        if (type == TransferContext.TYPE_UPLOAD && !new File(localPath).isFile()) {
            return false;
        }
        TransferContext tc = new TransferContext(ids.incrementAndGet(), type, serverPath, localPath);
        tc.setName(new File(serverPath).getName());
        tc.createTime = System.currentTimeMillis();
        contexts.put(serverPath, tc);
        submit(tc);
        return true;
    }

    private void submit(final TransferContext tc) {
        changeState(tc, TransferContext.STATE_WAITING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (tc.getState() != TransferContext.STATE_WAITING) {
                    return;
                }
                changeState(tc, TransferContext.STATE_RUNNING);
                try {
                    if (tc.getType() == TransferContext.TYPE_DOWNLOAD) {
                        download(tc);
                    } else {
                        upload(tc);
                    }
                    if (tc.getState() == TransferContext.STATE_RUNNING) {
                        tc.updateTime = System.currentTimeMillis();
                        changeState(tc, TransferContext.STATE_SUCCESS);
                    }
                } catch (IOException | JSONException e) {
                    tc.setState(TransferContext.STATE_FAILED);
                    for (TransferListener l : listeners) {
                        l.onError(tc.getServerPath(), 6, e.toString());
                    }
                    for (TransferObserver o : observers) {
                        o.onError(tc.getServerPath(), 6, e.toString());
                    }
                    changeState(tc, TransferContext.STATE_FAILED);
                }
            }
        });
    }

    /** The names of the files that the server holds in folder, for the user uid with token; empty when refused. */
    java.util.List<String> list(String folder, long uid, String token) throws IOException, JSONException {
        HttpURLConnection conn = open("list", folder);
        conn.setRequestProperty("u", String.valueOf(uid));
        conn.setRequestProperty("ck", token);
        java.util.List<String> names = new java.util.ArrayList<String>();
        try {
            if (conn.getResponseCode() == 200) {
                org.json.JSONArray array = new org.json.JSONArray(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
            }
        } finally {
            conn.disconnect();
        }
        return names;
    }

    private HttpURLConnection open(String action, String serverPath) throws IOException {
        URL url = new URL(serverUrl() + "/" + action + "?path=" + URLEncoder.encode(serverPath, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private void download(TransferContext tc) throws IOException {
        HttpURLConnection conn = open("download", tc.getServerPath());
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            tc.setSize(Math.max(0, conn.getContentLength()));
            File out = new File(tc.getLocalPath());
            File tmp = new File(tc.getLocalPath() + ".tmp");
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                copy(tc, in, os);
            } finally {
                os.close();
                in.close();
            }
            if (tc.getState() != TransferContext.STATE_RUNNING) {
                tmp.delete();
                return;
            }
            if (tc.getSize() == 0) {
                tc.setSize(tmp.length());
            }
            if (!tmp.renameTo(out)) {
                throw new IOException("rename failed: " + out);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void upload(TransferContext tc) throws IOException, JSONException {
        File file = new File(tc.getLocalPath());
        tc.setSize(file.length());
        HttpURLConnection conn = open("upload", tc.getServerPath());
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(file);
            OutputStream os = conn.getOutputStream();
            try {
                copy(tc, in, os);
            } finally {
                in.close();
                os.close();
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream rin = conn.getInputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = rin.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            rin.close();
            String text = body.toString("UTF-8").trim();
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                tc.id = json.optLong("id", tc.id);
                tc.setMd5(json.optString("md5", null));
                tc.setOperationId(json.optLong("opver", 0));
            }
        } finally {
            conn.disconnect();
        }
    }

    private void copy(TransferContext tc, InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        for (int n; tc.getState() == TransferContext.STATE_RUNNING && (n = in.read(buf)) > 0; ) {
            os.write(buf, 0, n);
            done += n;
            tc.setCurrentProgress(done);
            for (TransferListener l : listeners) {
                l.onProgress(tc.getServerPath(), done, tc.getSize());
            }
            for (TransferObserver o : observers) {
                o.onProgress(tc.getServerPath(), done, tc.getSize());
            }
        }
    }

    private void changeState(TransferContext tc, int state) {
        tc.setState(state);
        for (TransferListener l : listeners) {
            l.onStatusChanged(tc.getServerPath(), state);
        }
        for (TransferObserver o : observers) {
            o.onStateChanged(tc.getServerPath(), state);
        }
    }

    void pause(String serverPath) {
        TransferContext tc = contexts.get(serverPath);
        if (tc != null && (tc.getState() == TransferContext.STATE_RUNNING || tc.getState() == TransferContext.STATE_WAITING)) {
            changeState(tc, TransferContext.STATE_PAUSED);
        }
    }

    void resume(String serverPath) {
        TransferContext tc = contexts.get(serverPath);
        if (tc != null && (tc.getState() == TransferContext.STATE_PAUSED || tc.getState() == TransferContext.STATE_FAILED)) {
            tc.setCurrentProgress(0);
            submit(tc);
        }
    }

    void cancel(String serverPath) {
        TransferContext tc = contexts.remove(serverPath);
        if (tc != null) {
            changeState(tc, TransferContext.STATE_CANCELLED);
        }
    }
}

/*
 * Sends one HTTP GET or form POST with HttpURLConnection and delivers the result to a listener.
 * The chained setters only store url, headers, params and folder; start and startDownload each
 * spawn a thread that calls open(), which applies them, sends any body and rejects non-2xx codes,
 * then copy() streams the response. Results, progress and errors all go through one main-looper
 * Handler, so listener code may touch views.
 */
package com.selvivik.media;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, built by chaining: url, header, post or saveDir, then start or startDownload.
 * The request runs on its own thread; every answer comes back on the main thread.
 */
public class Downloader {

    /** Answers of a request, always called on the main thread. */
    public interface DownloadListener {

        /** The body text, or for a download the saved file's absolute path. */
        void onResponse(String result);

        void onError(String error);

        /** Download progress in percent, when the length is known. */
        default void onProgress(int progress) {
        }
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread builds
     * the Downloader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept; a repeated header name is replaced by the later value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String url;
    /**
     * Null means GET; post() makes it non-null, even when empty, which switches open() to POST.
     */
    private Map<String, String> params;
    private String saveDir;

    /** A new request each call, so screens never share a url, headers or params. */
    public static Downloader getInstance() {
        return new Downloader();
    }

    public Downloader url(String url) {
        this.url = url;
        return this;
    }

    public Downloader header(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /** Makes this a POST with the params as an application/x-www-form-urlencoded UTF-8 body. */
    public Downloader post(Map<String, String> params) {
        // The map is copied, so later changes by the caller do not reach the request; a null map
        // still gives a POST with an empty body.
        this.params = params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params);
        return this;
    }

    /** The folder that startDownload saves into. */
    public Downloader saveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    /** Sends the request and answers with the body text. */
    public void start(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, -1, null);
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    final String body = out.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(body);
                        }
                    });
                } catch (Exception e) {
                    // Status errors from open() and network failures alike reach the listener as
                    // one message string.
                    postError(listener, describe(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "Downloader").start();
    }

    /** Saves the url's body as saveDir/<last path segment>, then answers with the file's path. */
    public void startDownload(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = null;
                try {
                    String path = new URL(url).getPath();
                    // The name is the last segment of the url's path, which excludes the query,
                    // e.g. path /files/app.apk saves as app.apk; a path ending in '/' saves as
                    // "download". An existing file of that name is overwritten.
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (name.isEmpty()) {
                        name = "download";
                    }
                    File dir = new File(saveDir);
                    dir.mkdirs();
                    file = new File(dir, name);
                    conn = open();
                    // -1 when the server sends no length, in which case copy posts no progress.
                    long length = conn.getContentLengthLong();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        copy(in, out, length, listener);
                    }
                    final String result = file.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    if (file != null) {
                        // A failed or partial download is deleted so no truncated file is left
                        // behind.
                        file.delete();
                    }
                    postError(listener, describe(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "Downloader").start();
    }

    /** Opens the connection: GET, or POST with the form body when post was called. */
    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s between reads; a timeout throws and is reported through
        // onError.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        if (params != null) {
            // The body is encoded first so its byte length can fix the streaming mode before the
            // output stream is opened.
            byte[] body = formBody(params).getBytes(StandardCharsets.UTF_8);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        // getResponseCode sends the request if it was not sent yet and waits for the status line.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            // Rejecting the status here means callers only ever read bodies of 2xx answers.
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
        return conn;
    }

    private static String formBody(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // A null value is sent as empty, e.g. {a=1, b=null} gives a=1&b=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    /** Copies the stream, posting the percent whenever it grows and the length is known. */
    private void copy(InputStream in, OutputStream out, long length, final DownloadListener listener)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null && length > 0) {
                // Whole percent of bytes written so far, capped at 100 if more arrives than
                // declared, e.g. 8192 of 20000 bytes gives 40.
                final int percent = (int) Math.min(100, done * 100 / length);
                // Only changes are posted, so at most 101 progress callbacks reach the main
                // thread.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            }
        }
    }

    private static String describe(Exception e) {
        // Some exceptions have no message, so the toString form with the class name is used
        // instead.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private void postError(final DownloadListener listener, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}

/*
 * Sends track service requests and delivers their answers. Each public method hands its request to
 * send with an Answer that wraps the parsed BaseResponse2 into the matching response type and
 * calls the matching TrackCallback method. send checks the sid on the caller's thread. It then
 * builds a form-encoded query from the manifest API key and the request params and performs the
 * HTTP call on a new thread. The parsed answer is posted back through mainHandler, so callbacks
 * always run on the main thread.
 */
package com.amap.api.track;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParseUtil;
import com.amap.api.track.k.response.AddTerminalRequest;
import com.amap.api.track.k.response.AddTrackRequest;
import com.amap.api.track.k.response.AddTrackResponse;
import com.amap.api.track.k.response.BaseResponse2;
import com.amap.api.track.k.response.CreateTerminalResponse;
import com.amap.api.track.k.response.HistoryTrackRequest;
import com.amap.api.track.k.response.HistoryTrackResponse;
import com.amap.api.track.k.response.LatestPointRequest;
import com.amap.api.track.k.response.LatestPointResponse;
import com.amap.api.track.k.response.ParamErrorResponse;
import com.amap.api.track.k.response.QueryTerminalRequest;
import com.amap.api.track.k.response.QueryTerminalResponse;
import com.amap.api.track.k.response.TrackCallback;
import com.amap.api.track.k.response.UploadPointRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends track requests to the track service off the main thread and answers each through its
 * TrackCallback on the main thread. The service address is the system property
 * amap.track.baseUrl (default https://tsapi.amap.com).
 */
public class AMapTrackClient {
    private static final String TAG = "AMapTrackClient";
    /* 参数错误 */
    private static final int PARAM_ERROR = 2001;

    private final Context context;
    /**
     * Bound to the main looper, so every callback, param errors included, runs on the main thread
     * whatever thread called send.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* Turns the service's answer into the matching callback call. */
    private interface Answer {
        void on(BaseResponse2 response);
    }

    public AMapTrackClient(Context context) {
        // Keeps the application context, so the client does not hold on to an activity passed in.
        this.context = context.getApplicationContext();
    }

    public void queryTerminal(QueryTerminalRequest request, final TrackCallback callback) {
        send(request, callback, r -> callback.onQueryTerminalCallback(new QueryTerminalResponse(r)));
    }

    public void addTerminal(AddTerminalRequest request, final TrackCallback callback) {
        send(request, callback, r -> callback.onCreateTerminalCallback(new CreateTerminalResponse(r)));
    }

    public void addTrack(AddTrackRequest request, final TrackCallback callback) {
        send(request, callback, r -> callback.onAddTrackCallback(new AddTrackResponse(r)));
    }

    public void queryLatestPoint(LatestPointRequest request, final TrackCallback callback) {
        send(request, callback, r -> callback.onLatestPointCallback(new LatestPointResponse(r)));
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final TrackCallback callback) {
        send(request, callback, r -> callback.onHistoryTrackCallback(new HistoryTrackResponse(r)));
    }

    /**
     * TrackCallback has no method for an upload's answer: only a param error reaches the
     * callback, the answer is logged.
     */
    public void uploadPoint(UploadPointRequest request, TrackCallback callback) {
        send(request, callback, r -> Log.d(TAG, "upload point: " + r.getErrorCode() + " " + r.getErrorMsg()));
    }

    /**
     * Refuses a request without a positive sid through onParamErrorCallback; otherwise sends it
     * on a new thread and posts the answer (3003 when the connection failed) to the main thread.
     */
    private void send(final BaseRequest request, final TrackCallback callback, final Answer answer) {
        // Params are read once, on the caller's thread; the worker thread uses this same map.
        final Map<String, String> params = request.getRequestParams();
        // A missing sid gives null, which ParseUtil turns into 0, so it is refused just like "0"
        // or "-5".
        if (ParseUtil.parseLong(params.get("sid")) <= 0) {
            mainHandler.post(() -> callback.onParamErrorCallback(new ParamErrorResponse(
                    new BaseResponse2(PARAM_ERROR, "参数错误：sid 必须为正数", ""))));
            // A refused request starts no thread and never reaches its Answer.
            return;
        }
        new Thread(() -> {
            // Stays null when any step below fails, and createFrom then gets null.
            String body = null;
            HttpURLConnection conn = null;
            try {
                // The API key comes from the app's manifest meta-data; with no meta-data or no
                // such entry, the key param is sent empty.
                Bundle meta = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                Object key = meta == null ? null : meta.get("com.amap.api.v2.apikey");
                StringBuilder query = new StringBuilder("key=")
                        .append(URLEncoder.encode(key == null ? "" : key.toString(), "UTF-8"));
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are skipped, which keeps params that were put as null out of the
                    // query.
                    if (e.getValue() != null) {
                        query.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                }
                // A system property can replace the base address. The path is "" for an unknown
                // code, so such a request goes to the base address itself.
                String url = System.getProperty("amap.track.baseUrl", "https://tsapi.amap.com")
                        + request.getPath();
                boolean post = request.getMethod() == 1;
                // GET carries the query in the URL; POST sends it as the body below.
                conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(query.toString().getBytes("UTF-8"));
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // getInputStream throws for an HTTP error status, so such an answer is handled
                // like a failed connection.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        bytes.write(buf, 0, n);
                    }
                }
                // The body is decoded only after all bytes are read, so a UTF-8 character split
                // across two reads stays intact.
                body = bytes.toString("UTF-8");
            } catch (Throwable e) {
                Log.w(TAG, "request " + request.getPath() + " failed", e);
            } finally {
                if (conn != null) {
                    // Runs on success and on failure alike.
                    conn.disconnect();
                }
            }
            // Parsing happens on the worker thread; only the Answer call is posted.
            final BaseResponse2 response = BaseResponse2.createFrom(body);
            mainHandler.post(() -> answer.on(response));
        }, TAG).start();
    }
}

// Stand-in for both servers the app talks to: its own backend (ApiUrls.BASE_URL, /qingbaofeng and
// /statistics) and AMap's track service (/v1/track). One in-memory HTTP server on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the backend calls (Backend), the track service calls (TrackStore) and the release APK.
 */
public class StandInServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> log = new ArrayList<>();
    private final TrackStore track = new TrackStore();
    private final Backend backend = new Backend(this, TrackStore.SERVICE_ID);
    private final String version;
    private final boolean force;
    private final byte[] apk;

    private StandInServer(int port, String version, boolean force) throws IOException {
        this.version = version;
        this.force = force;
        this.apk = apk(version);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes any free port. The release is offered by queryData.
     */
    public static StandInServer start(int port, String releaseVersion, boolean forceUpdate) throws IOException {
        StandInServer s = new StandInServer(port, releaseVersion, forceUpdate);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A copy of the log lines so far: one "path params" line per request, plus "phone code" lines.
     */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    void addLog(String line) {
        synchronized (log) {
            log.add(line);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            List<String> pairs = new ArrayList<>();
            params.forEach((k, v) -> pairs.add(k + "=" + v));
            addLog(pairs.isEmpty() ? path : path + " " + String.join("&", pairs));
            String apkPath = "/download/findplace-" + version + ".apk";
            if (path.equals(apkPath)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            String body;
            if (path.startsWith("/v1/track/")) {
                body = track.handle(path, params);
            } else if (path.equals("/statistics/dataDict/queryData")) {
                body = "version".equals(params.get("type"))
                        ? Backend.ok(List.of(map("value", json(map("url", url() + apkPath,
                        "content", "版本 " + version + " 更新说明", "versionCode", version, "forceUpdate", force ? "1" : "0")))))
                        : Backend.fail("unknown type: " + params.get("type"));
            } else {
                body = backend.handle(path, params);
            }
            send(ex, body == null ? 404 : 200, "application/json;charset=utf-8",
                    (body == null ? Backend.fail("no such path: " + path) : body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * A zip file of about 200 KB that looks like the APK of that version.
     */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // Android would not install this archive: its manifest is plain text rather than
            // binary XML, classes.dex is random bytes and nothing is signed, so only its size and
            // download match a real release.
            zip.write(("com.fenberen.findplace " + version).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[200 * 1024];
            new Random(version.hashCode()).nextBytes(filler);
            zip.write(filler);
        }
        return bytes.toByteArray();
    }

    /**
     * A LinkedHashMap of key/value pairs, for json().
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * JSON text of a Map, Collection, String, Number, Boolean or null.
     */
    static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Args: [port (default 8080)] [releaseVersion (default "9.9.9")]. Runs until killed.
     */
    public static void main(String[] args) {
        try {
            StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "9.9.9", false);
            System.out.println(s.url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

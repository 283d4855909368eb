// Stand-in for AMap's track service (/v1/track paths that AMapTrackClient calls), kept in memory.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.StandInServer.json;
import static stubs.StandInServer.map;

/**
 * One service (id 1001) with terminals by name, tracks per terminal and points per terminal and track.
 */
class TrackStore {
    static final long SERVICE_ID = 1001;
    private static final long DAY = 24L * 3600 * 1000;
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern LOCATION = Pattern.compile("\"location\"\\s*:\\s*\"\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*\"");
    private static final Pattern TIME = Pattern.compile("\"locatetime\"\\s*:\\s*\"?(\\d+)");

    /** A terminal: its name, its tracks and its points. */
    private static class Terminal {
        final Set<Long> trids = new HashSet<>();
        final List<Point> points = new ArrayList<>();
        long tid;
        String name;
    }

    /** A point as it was uploaded. */
    private static class Point {
        final long trid, time;
        final double lng, lat;
        final String location;

        Point(long trid, String lng, String lat, long time) {
            this.trid = trid;
            this.lng = Double.parseDouble(lng);
            this.lat = Double.parseDouble(lat);
            this.location = lng + "," + lat;
            this.time = time;
        }

        Map<String, Object> json() {
            return map("location", location, "locatetime", time);
        }
    }

    private final Map<Long, Terminal> terminals = new LinkedHashMap<>();
    private long lastTid;
    private long lastTrid;

    private static String ok(Object data) {
        return json(map("errcode", 10000, "errmsg", "OK", "errdetail", "", "data", data));
    }

    private static String fail(int code, String msg) {
        return json(map("errcode", code, "errmsg", msg, "errdetail", msg, "data", ""));
    }

    /**
     * The answer to one call, or null for a path it does not know.
     */
    synchronized String handle(String path, Map<String, String> p) {
        // The key parameter that AMap's web services require is never read here, so calls without
        // a valid key still succeed.
        long sid = number(p.get("sid"));
        if (sid <= 0) {
            return fail(20000, "INVALID_PARAMS: sid is missing");
        }
        if (sid != SERVICE_ID) {
            return fail(20050, "SERVICE_NOT_EXIST: sid=" + sid);
        }
        String name = p.getOrDefault("name", "");
        switch (path) {
            case "/v1/track/terminal/add":
                if (name.isEmpty()) {
                    return fail(20000, "INVALID_PARAMS: name is missing");
                }
                for (Terminal t : terminals.values()) {
                    if (t.name.equals(name)) {
                        return fail(20009, "TERMINAL_EXISTS: name=" + name);
                    }
                }
                Terminal added = new Terminal();
                added.tid = ++lastTid;
                added.name = name;
                terminals.put(added.tid, added);
                return ok(map("tid", added.tid, "name", name));
            case "/v1/track/terminal/list": {
                List<Object> results = new ArrayList<>();
                for (Terminal t : terminals.values()) {
                    if (name.isEmpty() || t.name.equals(name)) {
                        results.add(map("tid", t.tid, "name", t.name));
                    }
                }
                return ok(map("count", results.size(), "results", results));
            }
            default:
                break;
        }
        Terminal t = terminals.get(number(p.get("tid")));
        if (t == null) {
            return fail(20051, "TERMINAL_NOT_EXIST: tid=" + p.getOrDefault("tid", ""));
        }
        switch (path) {
            case "/v1/track/trace/add": {
                t.trids.add(++lastTrid);
                Map<String, Object> data = map("trid", lastTrid);
                if (!p.getOrDefault("trname", "").isEmpty()) {
                    data.put("trname", p.get("trname"));
                }
                return ok(data);
            }
            case "/v1/track/point/upload":
                return upload(t, number(p.get("trid")), p.getOrDefault("points", ""));
            case "/v1/track/terminal/lastpoint": {
                Point last = null;
                for (Point point : t.points) {
                    last = last == null || point.time >= last.time ? point : last;
                }
                return last == null ? fail(30001, "no point") : ok(last.json());
            }
            case "/v1/track/terminal/trsearch":
                return search(t, p);
            default:
                return null;
        }
    }

    private String upload(Terminal t, long trid, String points) {
        if (!t.trids.contains(trid)) {
            return fail(20052, "TRACK_NOT_EXIST: trid=" + trid);
        }
        List<Point> parsed = new ArrayList<>();
        Matcher object = OBJECT.matcher(points);
        while (object.find()) {
            Matcher loc = LOCATION.matcher(object.group());
            Matcher time = TIME.matcher(object.group());
            try {
                parsed.add(new Point(trid, loc.find() ? loc.group(1) : "", loc.group(2), Long.parseLong(time.find() ? time.group(1) : "")));
            } catch (RuntimeException e) {
                return fail(20000, "INVALID_PARAMS: bad point " + object.group());
            }
        }
        // Any number of points is stored from one call, while AMap's point upload takes at most
        // 100 points per request.
        if (parsed.isEmpty()) {
            return fail(20000, "INVALID_PARAMS: points is empty");
        }
        t.points.addAll(parsed);
        return ok(map());
    }

    private String search(Terminal t, Map<String, String> p) {
        long start = number(p.get("starttime"));
        long end = number(p.get("endtime"));
        if (start <= 0 || end <= start || end - start > DAY) {
            return fail(20000, "INVALID_PARAMS: starttime and endtime must be a span of up to 24 h");
        }
        // No trid parameter is read: points from all of the terminal's tracks that fall in the
        // window are searched together, while AMap's trsearch can limit the search to one track.
        List<Point> in = new ArrayList<>();
        for (Point point : t.points) {
            if (point.time >= start && point.time <= end) {
                in.add(point);
            }
        }
        in.sort(Comparator.comparingLong(point -> point.time));
        double distance = 0;
        for (int i = 1; i < in.size(); i++) {
            distance += haversine(in.get(i - 1), in.get(i));
        }
        Map<String, Object> data = map("count", in.size(), "distance", Double.valueOf(String.format(Locale.ROOT, "%.1f", distance)));
        if (!in.isEmpty()) {
            data.put("startPoint", in.get(0).json());
            data.put("endPoint", in.get(in.size() - 1).json());
        }
        List<Object> points = new ArrayList<>();
        for (Point point : in) {
            points.add(point.json());
        }
        if ("1".equals(p.get("order"))) {
            Collections.reverse(points);
        }
        data.put("points", Backend.page(points, p.get("page"), p.get("pagesize"), 100));
        return ok(data);
    }

    /** Great-circle distance in metres (mean earth radius 6371 km). */
    private static double haversine(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

/*
 * Tests the background TrackService and the track screen against the test server, using
 * AppTestBase's post and the SERVER log. The service test logs in, starts the service, feeds fixes
 * through Phone.setLocation, and then checks both the server's upload log and the terminal's last
 * point. The screen test seeds a terminal with three timed points through track, then checks which
 * points the queried time window draws as start marker, line and end marker.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.fenberen.findplace.service.TrackService;
import com.fenberen.findplace.ui.activity.TrackActivity;
import com.fenberen.findplace.widget.DateTimePicker;
import com.selvivik.media.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import start.Phone;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TrackTest extends AppTestBase {

    /** A request to the stand-in as another phone; "" when it fails. */
    static String ask(String path, String... params) {
        // Failures come back as an empty string, so track carries on and passes empty ids along
        // rather than throwing.
        try {
            return post(path, params);
        } catch (Exception e) {
            return "";
        }
    }

    /** Puts a terminal with one track of the given points ("lng,lat", time, ...) on the track service. */
    static void track(String name, Object... points) {
        // The regex keeps only the digits after "tid": in the JSON reply. If the key is missing,
        // replaceAll matches nothing and returns the whole reply unchanged.
        String tid = ask("/v1/track/terminal/add", "sid", "1001", "name", name).replaceAll(".*\"tid\":(\\d+).*", "$1");
        String trid = ask("/v1/track/trace/add", "sid", "1001", "tid", tid).replaceAll(".*\"trid\":(\\d+).*", "$1");
        StringBuilder json = new StringBuilder();
        // Points come in pairs of location and time. For example ("121.1,31.1", t1, "121.2,31.2",
        // t2) builds
        // [{"location":"121.1,31.1","locatetime":t1},{"location":"121.2,31.2","locatetime":t2}].
        // An odd count throws on points[i + 1].
        for (int i = 0; i < points.length; i += 2) {
            json.append(i == 0 ? "[" : ",").append("{\"location\":\"").append(points[i]).append("\",\"locatetime\":").append(points[i + 1]).append('}');
        }
        ask("/v1/track/point/upload", "sid", "1001", "tid", tid, "trid", trid, "points", json + "]");
    }

    static boolean uploaded(String lngLat, String userId) {
        // A line matches when its lastPostion value is exactly lng,lat followed by & and the line
        // ends with this user id. Longitude comes first.
        return SERVER.log().stream().anyMatch(line -> line.startsWith("/qingbaofeng/user/uploadLocation lastPostion=" + lngLat + "&")
                && line.endsWith("userId=" + userId));
    }

    /** The service asks for a fix each 5 s: a later fix comes after that. */
    static void fixAfter5s(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.setLocation(lat, lng);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackServiceRegistersTheTerminalAndSendsFixesOnlyWhileLoggedIn() throws Exception {
        String id = loginAs("13900000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The service is created and started by hand, as nothing else starts it under Robolectric.
        Robolectric.buildService(TrackService.class).create().startCommand(0, 1);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The fix must wait until the service has registered a location listener; before that,
        // setLocation would have no receiver.
        assertTrue(await(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        // The terminal is named after the logged-in user id.
        String tid = post("/v1/track/terminal/list", "sid", "1001", "name", id).replaceAll(".*\"tid\":(\\d+).*", "$1");
        Phone.setLocation(31.5001, 121.5001);
        assertTrue(await(() -> uploaded("121.5001,31.5001", id)));
        assertTrue(await(() -> ask("/v1/track/terminal/lastpoint", "sid", "1001", "tid", tid).contains("\"121.5001,31.5001\"")));
        // A blank user id means logged out, so the fix sent meanwhile must not be uploaded.
        PrefsUtils.putString("key_sp_userid", "");
        fixAfter5s(30.5002, 120.5002);
        PrefsUtils.putString("key_sp_userid", id);
        fixAfter5s(32.5003, 122.5003);
        assertTrue(await(() -> uploaded("122.5003,32.5003", id)));
        // This is checked only after the next fix's upload has arrived, so the skipped fix would
        // already be in the log if it had been sent.
        assertFalse(SERVER.log().stream().anyMatch(line -> line.contains("120.5002,30.5002")));
    }

    /**
     * Expects exactly one polyline, with the expected points given as flat lat, lng pairs and
     * compared within 1e-4.
     */
    static void assertLine(List<Polyline> lines, double... latLngs) {
        List<LatLng> points = lines.get(0).getPoints();
        assertEquals(1, lines.size());
        assertEquals(latLngs.length / 2, points.size());
        for (int i = 0; i < latLngs.length; i += 2) {
            assertEquals(latLngs[i], points.get(i / 2).latitude, 1e-4);
            assertEquals(latLngs[i + 1], points.get(i / 2).longitude, 1e-4);
        }
    }

    @Test
    public void trackScreenDrawsTheLastFourHoursAndQueriesAgainForAPickedStart() throws Exception {
        String id = loginAs("13900000002");
        long now = System.currentTimeMillis(), hour = 3600000;
        // The points are 5 h, 3 h and 1 h old. The default four-hour window keeps only the last
        // two.
        track(id, "121.1,31.1", now - 5 * hour, "121.2,31.2", now - 3 * hour, "121.3,31.3", now - hour);
        Activity screen = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class));
        // The test holds the activity's own lists, so later redraws show up in lines and ends
        // without reading the fields again.
        List<Polyline> lines = ReflectionHelpers.getField(screen, "polylines");
        assertTrue(await(() -> !lines.isEmpty()));
        assertLine(lines, 31.2, 121.2, 31.3, 121.3);
        List<Marker> ends = ReflectionHelpers.getField(screen, "markers");
        assertEquals(31.2, ends.get(0).getPosition().latitude, 1e-4);
        assertEquals(31.3, ends.get(1).getPosition().latitude, 1e-4);
        LatLng camera = ((MapView) screen.findViewById(R.id.mMapView)).getMap().getCameraPosition().target;
        // Under Robolectric the 2D map's fit lands within a degree of the track's centre.
        assertEquals(31.25, camera.latitude, 1.5);
        assertEquals(121.25, camera.longitude, 1.5);
        TextView start = screen.findViewById(R.id.tv_start_time), end = screen.findViewById(R.id.tv_end_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        start.performClick();
        DateTimePicker picker = (DateTimePicker) ShadowDialog.getLatestDialog();
        // The start is set 6 h back, and the end follows as start plus 4 h, which is 2 h ago. That
        // window holds the 5 h and 3 h points.
        picker.show(format.format(new Date(now - 6 * hour)));
        picker.findViewById(R.id.tv_select).performClick();
        assertEquals(format.format(new Date(now - 2 * hour)), end.getText().toString());
        // The redraw is recognised by its first point moving below 31.15, since the old line began
        // at 31.2.
        assertTrue(await(() -> lines.size() == 1 && lines.get(0).getPoints().get(0).latitude < 31.15));
        assertLine(lines, 31.1, 121.1, 31.2, 121.2);
        assertEquals(31.2, ends.get(1).getPosition().latitude, 1e-4);
        start.performClick();
        // A start this far back finds no points: a toast appears and the drawn line is removed.
        picker.show("2020-01-01 00:00");
        picker.findViewById(R.id.tv_select).performClick();
        assertTrue(await(() -> "未获取到轨迹点".equals(toast())));
        assertTrue(lines.isEmpty());
        // A friend's screen is titled with friendPhone followed by 的轨迹. The friendId none gets the
        // user-not-found toast.
        screen = Phone.launch(new Intent(screen, TrackActivity.class).putExtra("friendId", "none")
                .putExtra("friendTrackId", "1001").putExtra("friendPhone", "13900000003"));
        assertEquals("13900000003的轨迹", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(await(() -> "未查找到用户".equals(toast())));
    }
}

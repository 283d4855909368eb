/*
 * Drives the main screen under Robolectric and checks four things: the bottom tabs keep their
 * pages, a second back press within a time window closes the app, the update dialog leads to an
 * install intent for a downloaded package, and location fixes move the map's marker and camera.
 * The small static helpers (main, tab, text, shown, back) are shared by the tests. Every click
 * that posts work is followed by idling the main looper, so fragment transactions and location
 * callbacks have run before anything is asserted. Reflection reads the private fields
 * lastBackPressTime, locationClient and geocoder, so those names must match the activity and the
 * fragment.
 */
package com.fenberen.findplace;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fenberen.findplace.ui.MainActivity;
import com.selvivik.media.PrefsUtils;
import com.selvivik.widget.dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import start.Phone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    static MainActivity main() throws Exception {
        return (MainActivity) Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps a bottom tab and lets the fragment transaction run. */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment in the manager's list that is not hidden, or null when none is
     * visible. The tests count on exactly one tab fragment being visible at a time.
     */
    static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Sends only an ACTION_DOWN event straight to onKeyDown, skipping normal key dispatch. It then
     * reports whether that press began finishing the activity.
     */
    private static boolean back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return main.isFinishing();
    }

    @Test
    public void tabsKeepTheirPagesAndASecondBackWithinTwoSecondsCloses() throws Exception {
        MainActivity main = main();
        Fragment home = shown(main);
        tab(main, R.id.mIconText2);
        Fragment mine = shown(main);
        assertNotSame(home, mine);
        tab(main, R.id.mIconText1);
        assertSame(home, shown(main));
        tab(main, R.id.mIconText2);
        assertSame(mine, shown(main));
        // Two fragments after several switches means each tab's fragment was created once and is
        // reused, not added again.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());

        // The first press only shows the warning toast and leaves the activity open.
        assertFalse(back(main));
        assertEquals("再按一次退出程序", toast());
        // The window is wall-clock time: the remembered press is moved 2 s back instead of waiting.
        long last = ReflectionHelpers.getField(main, "lastBackPressTime");
        // Taking 2001 ms off puts the earlier press just past a 2000 ms window, so the next press
        // counts as a first press again.
        ReflectionHelpers.setField(main, "lastBackPressTime", last - 2001);
        // Clearing the toasts makes sure the toast checked next comes from the new press and not
        // the earlier one with the same text.
        ShadowToast.reset();
        assertFalse(back(main));
        assertEquals("再按一次退出程序", toast());
        // This press comes at once, inside the window of the previous one, so the activity
        // finishes.
        assertTrue(back(main));
    }

    /**
     * Yields the newest dialog only if it is a showing UpdateDialog. A progress dialog or a
     * dismissed update dialog gives null.
     */
    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof UpdateDialog && d.isShowing() ? d : null;
    }

    @Test
    public void versionRowOffersTheReleaseAndOkHandsTheDownloadedApkToTheInstaller() throws Exception {
        // Makes canRequestPackageInstalls report true for the app before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = main();
        // An update dialog also appears on its own at launch. Closing it first means the next one
        // is known to come from the version row.
        assertTrue(await(() -> updateDialog() != null));
        updateDialog().findViewById(R.id.view_dialog_close).performClick();
        tab(main, R.id.mIconText2);
        main.findViewById(R.id.ll_version).performClick();
        assertTrue(await(() -> updateDialog() != null));
        Dialog update = updateDialog();
        assertEquals("V9.9.9", ((TextView) update.findViewById(R.id.tv_vesion)).getText().toString());
        update.findViewById(R.id.btn_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The install intent shows up only after the download finishes, so the test polls for it.
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI under the app's fileprovider authority. The path of the
        // downloaded file is kept in prefs under updateApk.
        assertTrue(install.getDataString().startsWith("content://com.fenberen.findplace.fileprovider/"));
        assertTrue(install.getDataString().endsWith("findplace-9.9.9.apk"));
        // More than 100 000 bytes shows the file was actually written with content.
        assertTrue(new File(PrefsUtils.getString("updateApk")).length() > 100_000);
        assertFalse(progress.isShowing());
    }

    /** The position of the only marker, which carries "我自己". */
    private static LatLng myMarker(AMap map) {
        // Expecting exactly one marker proves that each fix replaces the previous marker instead
        // of adding another.
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(1, markers.size());
        return markers.get(0).getPosition();
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        // A tolerance of 1e-5 degrees, about a metre, absorbs float rounding in the map's LatLng.
        assertEquals(lat, at.latitude, 1e-5);
        assertEquals(lng, at.longitude, 1e-5);
    }

    @Test
    public void firstFixCentresTheMapLaterFixesMoveOnlyMyMarkerAndLocateRecentres() throws Exception {
        // Both location permissions are granted before launch so the home page's location client
        // can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道");
        MainActivity main = main();
        Object home = shown(main);
        // The home fragment's geocoder is reached through its locationClient field, and its shadow
        // is given one address for reverse lookups. This has to happen before the first fix
        // arrives.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(home, "locationClient"), "geocoder"))
                .setFromLocation(List.of(address));
        AMap map = ((MapView) main.findViewById(R.id.mMapView)).getMap();
        Phone.setLocation(31.2304, 121.4737);
        shadowOf(getMainLooper()).idle();
        // The first fix centres the camera on itself at zoom 16 and places the marker there.
        assertAt(31.2304, 121.4737, map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertAt(31.2304, 121.4737, myMarker(map));
        assertEquals("上海市黄浦区人民大道", text(main, R.id.tv_location));
        // tv_name_info shows the time of the fix as yyyy-MM-dd HH:mm.
        assertTrue(text(main, R.id.tv_name_info).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The location client asks for a fix every 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.setLocation(31.2314, 121.4747);
        shadowOf(getMainLooper()).idle();
        assertAt(31.2314, 121.4747, myMarker(map));
        // The later fix moved only the marker: the camera stays on the first fix.
        assertAt(31.2304, 121.4737, map.getCameraPosition().target);
        main.findViewById(R.id.rl_location).performClick();
        // Tapping rl_location recentres the camera on the latest fix.
        assertAt(31.2314, 121.4747, map.getCameraPosition().target);
        // A fix that comes while the user looks elsewhere still replaces the old marker.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9, 116.4)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.setLocation(31.2324, 121.4757);
        shadowOf(getMainLooper()).idle();
        // getMapScreenMarkers counts only markers in view, so the camera is brought back before
        // the markers are counted.
        main.findViewById(R.id.rl_location).performClick();
        assertAt(31.2324, 121.4757, myMarker(map));
    }
}

// Starts the app as a phone would: Robolectric is the phone and stubs.StandInServer the servers.
// No test: it asserts nothing, prints the screen that shows and writes its picture to target/start.png.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * main runs the inner Run class through JUnitCore inside Robolectric. The static helpers below do
 * what the phone's system and its user would, taking the app from launch to the screen it settles
 * on without a device.
 */
public class Phone {
    /**
     * Arguments: [latitude longitude] of the phone's position.
     */
    public static void main(String[] args) throws Exception {
        // Run works in Robolectric's sandbox, on its own copy of this class: the position goes as properties.
        if (args.length >= 2) {
            // Parsing first makes a bad argument fail here; valueOf writes the number back as text
            // for the sandboxed run.
            System.setProperty("start.latitude", String.valueOf(Double.parseDouble(args[0])));
            System.setProperty("start.longitude", String.valueOf(Double.parseDouble(args[1])));
        }
        StandInServer server = StandInServer.start(0, "9.9.9", false);
        System.setProperty("findplace.baseUrl", server.url());
        System.setProperty("amap.track.baseUrl", server.url());
        // Robolectric instruments the Android jars itself at start instead of using prebuilt
        // instrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        // JUnitCore.runClasses prints nothing by itself, so failures are printed here, and exit
        // status 1 marks a failed run.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            allowPermissions(activity);
            // After its permissions are answered, the launcher activity starts the next activity,
            // and that one is built and used from here on.
            activity = launch(shadowOf(activity).getNextStartedActivity());
            // Services are built before the position is set, so any listener they register is in
            // place when the position arrives.
            startServices();
            setLocation(Double.parseDouble(System.getProperty("start.latitude", "31.2304")),
                    Double.parseDouble(System.getProperty("start.longitude", "121.4737")));
            // A condition that never holds makes this idle for the whole 3 s, giving the server's
            // answers time to come back.
            idle(() -> false, 3000);
            System.out.println("Showing: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top:");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // Sized to the decor view as laid out; PNG is lossless, so the quality 100 has no
            // effect.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        }
    }

    /**
     * Creates, starts, resumes and shows the activity that the intent names.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass rejects a class that is not an Activity with a ClassCastException before
        // anything is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // views are laid out for drawing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers each permission request of the activity as a user who taps allow.
     */
    public static void allowPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The shadow keeps only the last request, so the loop remembers the one it answered and
        // stops when no newer request object appears.
        ShadowActivity.PermissionsRequest answered = null;
        while (true) {
            // With 0 ms, idle makes one pass, running what the last answer posted, which may raise
            // another request.
            idle(() -> false, 0);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || request == answered) {
                return;
            }
            answered = request;
            // Granting in the application shadow makes later permission checks succeed too, not
            // just this callback.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // The system clears this flag before it delivers a result; Android 15 refuses the next
            // request while it is set.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /**
     * Creates and starts each service that the app asked to start, as the system would.
     */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of started services that the application shadow records; each gets
        // onCreate, then onStartCommand with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Gives the phone a position from both the network and the GPS provider.
     */
    public static void setLocation(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers get the same fix, 10 m accurate and stamped now, so code asking either
        // provider or its last known location finds it.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up, so the answers that the
     * app's background requests post back are delivered.
     */
    public static boolean idle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while gives at least one pass even with 0 ms. The 20 ms sleep lets background
        // threads post answers between passes, and an interrupt ends the wait with false.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        // One last check after time runs out, so a condition met during the final sleep still
        // counts.
        return until.getAsBoolean();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A map prints its camera centre and its markers instead of text.
        if (view instanceof MapView) {
            AMap map = ((MapView) view).getMap();
            System.out.println("  map centred on " + map.getCameraPosition().target);
            map.getMapScreenMarkers().forEach(marker -> System.out.println("  marker at " + marker.getPosition()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

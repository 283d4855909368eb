/*
 * Launches the splash screen from the launcher intent and answers its location permission requests
 * by hand to check the denial paths. answer fills in grant or deny for every permission in the
 * latest request. When allowing, it also grants them in the shadow app, and it clears earlier
 * started intents before handing the results to the activity. mayAskAgain marks permissions as
 * ones the user may be asked about again. Without that, a denial is handled as permanent and leads
 * to the settings offer.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.fenberen.findplace.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import start.Phone;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartDenialTest extends AppTestBase {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity splash() throws Exception {
        return Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Answers the splash's latest permission request as a user who taps allow or deny. */
    private void answer(Activity splash, boolean allow) {
        Phone.idle(() -> false, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // One result per requested permission, all the same, as a user answering a single dialog
        // would give.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PERMISSION_GRANTED : PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Clearing the queue means a later getNextStartedActivity sees only what this answer
        // started.
        shadowOf(splash).clearNextStartedActivities();
        // Activity ignores new permission requests while this flag is set. Resetting it lets the
        // splash make its next request.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Phone.idle(() -> false, 0);
    }

    private void mayAskAgain(String... permissions) {
        for (String permission : permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
    }

    @Test
    public void refusingOnlyBackgroundLocationToastsFail4AndStillOpensMain() throws Exception {
        mayAskAgain(BACKGROUND);
        Activity splash = splash();
        // The first request is allowed and the second, for background location, is denied. Since
        // background may be asked again, only the fail_4 toast follows and the main screen still
        // opens.
        answer(splash, true);
        answer(splash, false);
        assertEquals(app.getString(R.string.common_permission_fail_4), toast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingForGoodOffersTheAppSettingsPageElseToastsFail1() throws Exception {
        Activity splash = splash();
        answer(splash, false);
        // With no rationale set, the denial is permanent, and the alert's positive button opens
        // this app's details page in system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(() -> false, 0);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenberen.findplace", settings.getDataString());

        // With fine and coarse askable again, denying them from a fresh splash only shows fail_1.
        mayAskAgain(FINE, COARSE);
        answer(splash(), false);
        assertEquals(app.getString(R.string.common_permission_fail_1), toast());
    }
}

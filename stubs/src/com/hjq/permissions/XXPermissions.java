// Stand-in for XXPermissions (com.hjq.permissions): asks Android for runtime permissions.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission request: XXPermissions.with(activity).permission(...).request(callback). Background
 * location is asked for in a second round, after a foreground location permission was granted.
 */
public final class XXPermissions {

    private static IPermissionInterceptor interceptor;

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    /** Answers Android gave in this request, by permission. */
    private final Map<String, Boolean> answers = new HashMap<>();
    private OnPermissionCallback callback;
    private boolean backgroundRound;

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    /** Every answer goes through this interceptor; without one the callback is called directly. */
    public static void setInterceptor(IPermissionInterceptor permissionInterceptor) {
        interceptor = permissionInterceptor;
    }

    /** Opens the system settings page of the app. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored: this stub always opens the app's details page,
        // while XXPermissions chooses the settings page that fits the permissions passed.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * XXPermissions, in debug mode, throws when a requested permission is not declared in the
     * manifest; this stub makes no such check.
     */
    public void request(OnPermissionCallback callback) {
        this.callback = callback;
        List<String> foreground = new ArrayList<>(permissions);
        foreground.remove(Permission.ACCESS_BACKGROUND_LOCATION);
        ask(foreground);
    }

    /** Asks for those of the permissions that are not granted yet, then goes on in onAnswered. */
    private void ask(List<String> wanted) {
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (!isGranted(permission)) {
                missing.add(permission);
                answers.put(permission, false);
            }
        }
        if (missing.isEmpty()) {
            onAnswered(new String[0], new int[0]);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // Special permissions such as MANAGE_EXTERNAL_STORAGE, SYSTEM_ALERT_WINDOW,
        // WRITE_SETTINGS, REQUEST_INSTALL_PACKAGES and NOTIFICATION_SERVICE go to
        // requestPermissions like any other here, whereas XXPermissions sends the user to their
        // settings pages.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    private void onAnswered(String[] asked, int[] results) {
        for (int i = 0; i < asked.length && i < results.length; i++) {
            answers.put(asked[i], results[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (!backgroundRound && permissions.contains(Permission.ACCESS_BACKGROUND_LOCATION)) {
            backgroundRound = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && foregroundLocation()) {
                List<String> background = new ArrayList<>();
                background.add(Permission.ACCESS_BACKGROUND_LOCATION);
                ask(background);
                return;
            }
        }
        report();
    }

    private void report() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // Only a permission Android was asked about can be refused for good.
                if (answers.containsKey(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            if (interceptor != null) {
                interceptor.grantedPermissions(activity, callback, granted, denied.isEmpty());
            } else {
                callback.onGranted(granted, denied.isEmpty());
            }
        }
        if (!denied.isEmpty()) {
            if (interceptor != null) {
                interceptor.deniedPermissions(activity, callback, denied, never);
            } else {
                callback.onDenied(denied, never);
            }
        }
    }

    private boolean foregroundLocation() {
        return isGranted(Permission.ACCESS_FINE_LOCATION) || isGranted(Permission.ACCESS_COARSE_LOCATION);
    }

    /** Android's answer in this request when there is one, else the current state. */
    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
            // Before Android 10 foreground location also covers the background.
            return foregroundLocation();
        }
        Boolean answer = answers.get(permission);
        if (answer != null) {
            return answer;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Invisible fragment that receives Android's answer. */
    public static final class RequestFragment extends Fragment {

        XXPermissions owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.onAnswered(permissions, grantResults);
            }
        }
    }
}

/*
 * Checks the text PermissionRationale.buildDeniedMessage builds from denied permissions. Each
 * group's name appears once, in order of first appearance, joined by 、. Background location is
 * named on its own only when no other location permission is denied. A null list, an empty list,
 * or only unknown permissions all fall back to the general failure text.
 */
package com.fenberen.findplace.permission;

import android.content.Context;

import com.hjq.permissions.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeniedMessageTest {

    private static String message(String... denied) {
        Context context = RuntimeEnvironment.getApplication();
        // A null array is passed on as a null list, so null and empty input are checked
        // separately.
        return new PermissionRationale().buildDeniedMessage(context, denied == null ? null : Arrays.asList(denied));
    }

    @Test
    public void deniedPermissionsAreNamedOncePerGroup() {
        assertEquals("授权失败，请正确授予存储 权限",
                message(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("授权失败，请正确授予后台定位 权限", message(Permission.ACCESS_BACKGROUND_LOCATION));
        assertEquals("授权失败，请正确授予定位 权限", message(Permission.ACCESS_BACKGROUND_LOCATION,
                Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION));
        // Camera, then storage at its first entry, then location; the second storage entry adds
        // nothing.
        assertEquals("授权失败，请正确授予相机、存储、定位 权限", message(Permission.CAMERA,
                Permission.READ_EXTERNAL_STORAGE, Permission.ACCESS_FINE_LOCATION, Permission.WRITE_EXTERNAL_STORAGE));
        String fail2 = "获取权限失败，请手动授予权限";
        assertEquals(fail2, message((String[]) null));
        assertEquals(fail2, message());
        assertEquals(fail2, message("android.permission.UNKNOWN"));
    }
}

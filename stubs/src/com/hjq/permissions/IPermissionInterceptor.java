// Stand-in for XXPermissions (com.hjq.permissions): the app-wide hook between a request and its callback.
package com.hjq.permissions;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Receives every answer before the callback; set with XXPermissions.setInterceptor.
 */
public interface IPermissionInterceptor {

    void grantedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> permissions, boolean all);

    void deniedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> permissions, boolean never);
}

// Stand-in for XXPermissions (com.hjq.permissions): the callback of a permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * Answer of a permission request.
 */
public interface OnPermissionCallback {

    /** Some permissions were granted; all is true when none was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never is true when one was refused for good. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}

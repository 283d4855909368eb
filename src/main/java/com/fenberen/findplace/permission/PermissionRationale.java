/*
 * Global XXPermissions interceptor, installed in App.onCreate, that sits between every permission
 * request and its OnPermissionCallback. Grants are forwarded unchanged; denials are forwarded
 * first and then explained, by a toast or, when quick is true, by a dialog. buildDeniedMessage
 * turns the denied permission strings into deduplicated group names joined into one localized
 * sentence, and the dialog's button opens the system permission page for that same list.
 */
package com.fenberen.findplace.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.selvivik.media.ToastUtils;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenberen.findplace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局权限申请，提示
 */
public final class PermissionRationale implements IPermissionInterceptor {

    /**
     * 获取权限失败，默认显示Toast提示
     *
     * @param activity    当前activity
     * @param callback    权限回调
     * @param permissions 已经拒绝的权限列表
     * @param quick       为 true 时弹窗引导前往权限设置页
     */
    @Override
    public void deniedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> permissions, boolean quick) {

        // The caller's onDenied runs before any toast or dialog, so it learns of the denial even
        // while the dialog is still open.
        callback.onDenied(permissions, quick);
        if (quick) {
            showDeniedDialog(activity, permissions);
        } else {
            // 仅拒绝了后台定位权限时单独提示
            if (permissions.size() == 1 && Permission.ACCESS_BACKGROUND_LOCATION.equals(permissions.get(0))) {
                // Chosen only when the list is exactly [ACCESS_BACKGROUND_LOCATION]; [CAMERA,
                // ACCESS_BACKGROUND_LOCATION] falls through to fail_1.
                ToastUtils.makeToast(R.string.common_permission_fail_4);
            } else {
                ToastUtils.makeToast(R.string.common_permission_fail_1);
            }
        }
    }

    /**
     * 被拒绝权限，这里将被拒绝的权限转换成便于用户理解的权限组名
     *
     * @param denied 被拒绝的权限
     * @return 提示文案
     */
    protected String buildDeniedMessage(Context context, List<String> denied) {

        // Null and empty lists get the same generic fail_2 text as a list where no permission maps
        // to a group.
        if (denied == null || denied.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }

        // Labels keep first-seen order, and each case adds its label only when absent, so several
        // permissions from one group yield a single entry.
        List<String> messages = new ArrayList<>();
        for (String permission : denied) {
            switch (permission) {
                case Permission.READ_EXTERNAL_STORAGE:
                case Permission.WRITE_EXTERNAL_STORAGE:
                case Permission.MANAGE_EXTERNAL_STORAGE:
                    String storage = context.getString(R.string.common_permission_storage);
                    if (!messages.contains(storage)) {
                        messages.add(storage);
                    }
                    break;
                case Permission.ACCESS_COARSE_LOCATION:
                case Permission.ACCESS_FINE_LOCATION:
                case Permission.ACCESS_BACKGROUND_LOCATION:
                    String location;
                    // The label depends on the whole denied list, not the current entry:
                    // [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gives only the foreground
                    // location label, and the background label appears only when neither fine nor
                    // coarse location was denied.
                    if (denied.contains(Permission.ACCESS_FINE_LOCATION) || denied.contains(Permission.ACCESS_COARSE_LOCATION)) {
                        location = context.getString(R.string.common_permission_location);
                    } else {
                        location = context.getString(R.string.common_permission_location_background);
                    }
                    if (!messages.contains(location)) {
                        messages.add(location);
                    }
                    break;
                case Permission.CAMERA:
                    String camera = context.getString(R.string.common_permission_camera);
                    if (!messages.contains(camera)) {
                        messages.add(camera);
                    }
                    break;
                case Permission.READ_PHONE_STATE:
                case Permission.READ_PHONE_NUMBERS:
                case Permission.CALL_PHONE:
                case Permission.ANSWER_PHONE_CALLS:
                case Permission.USE_SIP:
                case Permission.ADD_VOICEMAIL:
                    String phone = context.getString(R.string.common_permission_phone);
                    if (!messages.contains(phone)) {
                        messages.add(phone);
                    }
                    break;
                case Permission.WRITE_CALL_LOG:
                case Permission.PROCESS_OUTGOING_CALLS:
                case Permission.READ_CALL_LOG:
                    String callLog;
                    // From API 29 (VERSION_CODES.Q) call-log permissions get their own label;
                    // below that they share the phone label, so READ_CALL_LOG plus CALL_PHONE
                    // collapses into one phone entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        callLog = context.getString(R.string.common_permission_call_log);
                    } else {
                        callLog = context.getString(R.string.common_permission_phone);
                    }
                    if (!messages.contains(callLog)) {
                        messages.add(callLog);
                    }
                    break;
                case Permission.RECORD_AUDIO:
                    String microphone = context.getString(R.string.common_permission_microphone);
                    if (!messages.contains(microphone)) {
                        messages.add(microphone);
                    }
                    break;
                case Permission.BODY_SENSORS:
                    String sensors = context.getString(R.string.common_permission_sensors);
                    if (!messages.contains(sensors)) {
                        messages.add(sensors);
                    }
                    break;
                case Permission.ACTIVITY_RECOGNITION:
                    String activityRecognition = context.getString(R.string.common_permission_activity_recognition);
                    if (!messages.contains(activityRecognition)) {
                        messages.add(activityRecognition);
                    }
                    break;
                case Permission.SEND_SMS:
                case Permission.RECEIVE_SMS:
                case Permission.READ_SMS:
                case Permission.RECEIVE_WAP_PUSH:
                case Permission.RECEIVE_MMS:
                    String sms = context.getString(R.string.common_permission_sms);
                    if (!messages.contains(sms)) {
                        messages.add(sms);
                    }
                    break;
                case Permission.READ_CONTACTS:
                case Permission.WRITE_CONTACTS:
                case Permission.GET_ACCOUNTS:
                    String contacts = context.getString(R.string.common_permission_contacts);
                    if (!messages.contains(contacts)) {
                        messages.add(contacts);
                    }
                    break;
                case Permission.READ_CALENDAR:
                case Permission.WRITE_CALENDAR:
                    String calendar = context.getString(R.string.common_permission_calendar);
                    if (!messages.contains(calendar)) {
                        messages.add(calendar);
                    }
                    break;
                case Permission.REQUEST_INSTALL_PACKAGES:
                    String install = context.getString(R.string.common_permission_install);
                    if (!messages.contains(install)) {
                        messages.add(install);
                    }
                    break;
                case Permission.WRITE_SETTINGS:
                    String setting = context.getString(R.string.common_permission_setting);
                    if (!messages.contains(setting)) {
                        messages.add(setting);
                    }
                    break;
                case Permission.SYSTEM_ALERT_WINDOW:
                    String window = context.getString(R.string.common_permission_window);
                    if (!messages.contains(window)) {
                        messages.add(window);
                    }
                    break;
                case Permission.NOTIFICATION_SERVICE:
                    String notification = context.getString(R.string.common_permission_notification);
                    if (!messages.contains(notification)) {
                        messages.add(notification);
                    }
                    break;
                // Permissions not listed add nothing, so a list made only of them ends in fail_2.
                default:
                    break;
            }
        }

        if (!messages.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String message : messages) {
                // The first label goes in bare and each later one is prefixed with the 、
                // separator, so [CAMERA, RECORD_AUDIO, CAMERA] joins to the camera label、the
                // microphone label.
                if (builder.length() == 0) {
                    builder.append(message);
                } else {
                    builder.append("、").append(message);
                }
            }
            // A trailing space is added to the joined labels before they fill the single fail_3
            // format argument.
            return context.getString(R.string.common_permission_fail_3, builder.append(" ").toString());
        }
        return context.getString(R.string.common_permission_fail_2);
    }

    /**
     * 显示授权对话框
     *
     * @param activity    当前Activity
     * @param permissions 权限列表
     */
    protected void showDeniedDialog(FragmentActivity activity, List<String> permissions) {

        // setCancelable(false) blocks back-press and outside-touch dismissal, and there is only
        // one button, so the user can close the dialog only by going to settings.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_permission_alert)
                .setCancelable(false)
                .setMessage(buildDeniedMessage(activity, permissions))
                .setPositiveButton(R.string.common_permission_goto, (dialog, which) -> {
                    // The dialog is dismissed before the settings page opens, so it is already
                    // gone when the user comes back.
                    dialog.dismiss();
                    // 跳转到系统的权限管理页面
                    XXPermissions.startPermissionActivity(activity, permissions);
                })
                .show();
    }

    /**
     * 权限授予，交给回调处理
     *
     * @param activity    当前activity
     * @param callback    权限回调
     * @param permissions 已经授予的权限列表
     * @param quick       是否全部授予
     */
    @Override
    public void grantedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> permissions, boolean quick) {

        // Grants need no UI here; the list and quick are passed on exactly as received.
        callback.onGranted(permissions, quick);
    }
}

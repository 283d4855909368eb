/*
 * Checks whether the server's UpdateInfo is newer than the installed app and, if it is, walks the
 * user through download and install. The two public checks compare either the integer versionCode
 * or the first three numeric parts of versionName, then pick one of two dialog layouts by
 * updateType. Confirming starts a download with a progress dialog and saves the APK path in
 * preferences under "updateApk". The app then asks for install permission on newer platforms and
 * launches the system installer. Two static flags are shared by every call so that only one update
 * dialog or one download runs at a time.
 */
package com.selvivik.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selvivik.R;
import com.selvivik.bean.UpdateInfo;
import com.selvivik.widget.dialog.UpdateDialog;

import java.io.File;
import java.io.IOException;

/**
 * APP 在线更新工具类
 */
public class AppUpdater {

    public static final String TAG = "UpdateUtils";
    /**
     * Request code passed to startActivityForResult when the unknown-sources settings screen
     * opens; onActivityResult installs only when the code matches this value.
     */
    public static final int INSTALL_PERMISS_CODE = 1;
    /**
     * Set true right after a dialog is shown and cleared by every button and by DIALOG_GONE; while
     * it is true, both show methods return null without inflating anything.
     */
    private static boolean isDialogShowing = false;
    /**
     * True from the moment the progress dialog appears until the downloader reports an error or
     * completion; it blocks new update dialogs in the meantime.
     */
    private static boolean isDownloading = false;

    /**
     * The dialog's window also goes when its activity is destroyed, with no button tapped; the
     * flag follows the window, so a later check can show the dialog again.
     */
    private static final View.OnAttachStateChangeListener DIALOG_GONE = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            isDialogShowing = false;
        }
    };

    /**
     * Returns null, and shows nothing, when the activity is finishing or a dialog or download is
     * already active; otherwise it returns the shown dialog.
     */
    private static UpdateDialog showSimpleUpdateDialog(final Activity activity, final UpdateInfo info) {
        if (activity.isFinishing()) {
            return null;
        }

        if (isDialogShowing || isDownloading) {
            return null;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.ang_custom_dialog_update_a, null);

        UpdateDialog dialog = new UpdateDialog(contentView);
        TextView tvVersion = contentView.findViewById(R.id.tv_vesion);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        TextView btnOk = contentView.findViewById(R.id.btn_dialog_ok);
        final View viewClose = contentView.findViewById(R.id.view_dialog_close);

        tvVersion.setText("V" + info.getVersion());
        tvMessage.setText(info.getUpdateMessage());
        // A forced update hides the close view, and setCancelable(false) below disables Back, so
        // the only way out is the download button.
        if (info.isForce()) {
            viewClose.setVisibility(View.GONE);
        } else {
            viewClose.setVisibility(View.VISIBLE);
        }

        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts before this dialog is dismissed; isDownloading becomes true
                // inside downloadApk, so a check arriving now still finds a flag set and shows
                // nothing.
                downloadApk(activity, info.getUrl(), AppFiles.getPathApk(activity));
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        dialog.setCancelable(false);
        // Registered before show so the flag is also cleared if the window goes with the activity
        // rather than through a button.
        contentView.addOnAttachStateChangeListener(DIALOG_GONE);
        dialog.show();
        isDialogShowing = true;
        return dialog;
    }

    /**
     * Same guards and return value as the simple dialog, but this layout switches between a Cancel
     * and OK pair and a single OK button.
     */
    private static UpdateDialog showFullUpdateDialog(final Activity activity, final UpdateInfo info) {
        if (activity.isFinishing()) {
            return null;
        }

        if (isDialogShowing || isDownloading) {
            return null;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.ang_dialog_update, null);

        UpdateDialog dialog = new UpdateDialog(contentView);
        TextView tvVersion = contentView.findViewById(R.id.tv_vesion);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        TextView btnCancel = contentView.findViewById(R.id.btn_dialog_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_dialog_ok);
        TextView btnOkOne = contentView.findViewById(R.id.btn_dialog_ok_one);

        tvVersion.setText(activity.getString(R.string.ang_new_update_a) + info.getVersion());
        tvMessage.setText(info.getUpdateMessage());
        // A forced update shows only btnOkOne, leaving no cancel path; otherwise Cancel and OK are
        // shown and btnOkOne is hidden.
        if (info.isForce()) {
            btnCancel.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnOkOne.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
            btnOkOne.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(activity, info.getUrl(), AppFiles.getPathApk(activity));
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        btnOkOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(activity, info.getUrl(), AppFiles.getPathApk(activity));
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        dialog.setCancelable(false);
        contentView.addOnAttachStateChangeListener(DIALOG_GONE);
        dialog.show();
        isDialogShowing = true;
        return dialog;
    }

    private static void downloadApk(final Activity activity, String updateUrl, final String saveDir) {
        // setMax(100) makes the value given to onProgress a share of the bar, for example 50 fills
        // half of it; setCancelable(false) keeps the dialog up until the downloader calls back.
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.CustomAlertDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(activity.getString(R.string.ang_downloading_updates));
        progressDialog.setMax(100);
        progressDialog.show();
        // Set right after the progress dialog appears, so update checks made while the file
        // downloads show no new dialog.
        isDownloading = true;

        Downloader.getInstance().url(updateUrl).saveDir(saveDir).startDownload(new Downloader.DownloadListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                // On failure the flags are cleared and nothing else happens, so a later check can
                // offer the update again.
                isDownloading = false;
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onResponse(String path) {
                //下载完成
                LogUtils.d(TAG, "下载完成 = " + path);
                progressDialog.dismiss();
                isDownloading = false;
                // The path is saved because installAPK reads it back from preferences, including
                // the call made from onActivityResult after the settings screen.
                PrefsUtils.putString("updateApk", path);
                checkInstallPermission(activity);
            }
        });
    }

    private static void checkInstallPermission(final Activity activity) {
        // From API 26 the app needs the user's permission to install packages; without it, the
        // unknown-sources settings page for this package opens and installing waits for
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // The result goes to the host activity, which must pass it to
                // AppUpdater.onActivityResult or the install never starts.
                activity.startActivityForResult(intent, INSTALL_PERMISS_CODE);
            } else {
                installAPK(activity);
            }
        } else {
            installAPK(activity);
        }
    }

    /**
     * versionCode 比较
     */
    public static void httpProcessVersion(Activity activity, UpdateInfo info, int updateType) {
        // Shows a dialog only when the server versionCode is strictly greater than the installed
        // one; an equal or lower code does nothing, and a lookup failure is only printed.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            if (info.getVersionCode() > versionCode) {
                showUpdateDialog(activity, info, updateType);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本号字符串比较
     */
    public static boolean httpProcessVersionString(Activity activity, UpdateInfo info, int updateType) {
        // Returns true whenever a newer version is found and a dialog was requested, even if a
        // show method then suppresses it because of the flags or a finishing activity.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // Missing parts count as 0 and the first three are compared: "1.2" reads as 1.2.0.
            String[] vers = (versionName + ".0.0").split("\\.");
            String[] verStrings = (info.getVersion() + ".0.0").split("\\.");
            // Compares major, then minor, then patch, and moves to the next part only when the
            // current parts are equal; a lower part at any level ends with false.
            if (Integer.valueOf(verStrings[0]) > Integer.valueOf(vers[0])) {
                showUpdateDialog(activity, info, updateType);
                return true;
            } else if (Integer.valueOf(verStrings[0]).equals(Integer.valueOf(vers[0]))) {
                if (Integer.valueOf(verStrings[1]) > Integer.valueOf(vers[1])) {
                    showUpdateDialog(activity, info, updateType);
                    return true;
                } else if (Integer.valueOf(verStrings[1]).equals(Integer.valueOf(vers[1]))) {
                    if (Integer.valueOf(verStrings[2]) > Integer.valueOf(vers[2])) {
                        showUpdateDialog(activity, info, updateType);
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void showUpdateDialog(Activity activity, UpdateInfo info, int updateType) {
        // updateType 1 selects the full dialog and 2 the simple one; any other value shows
        // nothing. The returned dialog is dropped.
        if (updateType == 1) {
            showFullUpdateDialog(activity, info);
        } else if (updateType == 2) {
            showSimpleUpdateDialog(activity, info);
        }
    }

    /**
     * 安装 APK
     */
    public static void installAPK(Activity activity) {
        // Reads the path saved after the download; when nothing was saved, getString returns ""
        // and the File has an empty path.
        String updatePath = PrefsUtils.getString("updateApk");
        File file = new File(updatePath);
        Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // Starts chmod 644 on the downloaded file without waiting for it to finish; a failure
            // to start is only printed and the install goes on.
            String[] command = {"chmod", "644", file.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From API 24 the file is exposed through a FileProvider content Uri with read and write
        // grants; older versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该 Uri 所代表的文件
            installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = null;
            try {
                // The authority is the package name plus ".fileprovider"; if that throws, it
                // retries once with ".fileProvider".
                contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            }
            installAPKIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installAPKIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(installAPKIntent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
        // Only RESULT_OK from the settings screen starts the install; any other result leaves the
        // saved APK in place until installAPK is called again.
        if (INSTALL_PERMISS_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            installAPK(activity);
        }
    }
}

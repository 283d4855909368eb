/*
 * Exercises small library helpers against Robolectric shadows: stored preferences, toasts, a click
 * sound, the update dialog and the install intent. AppTestBase supplies the shared setup. Each
 * check reads the shadow's record of what was shown, played or started.
 */
package com.selvivik.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.Gravity;
import android.widget.ImageView;


import com.fenberen.findplace.AppTestBase;
import com.selvivik.R;
import com.selvivik.bean.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class LibraryHelpersTest extends AppTestBase {

    @Test
    public void prefsToastsAndClickSound() {
        // A missing key reads back as empty text, and a stored long reads back as its decimal
        // text.
        assertEquals("", PrefsUtils.getLong2("t3-none"));
        PrefsUtils.putLong("t3-long", 7);
        assertEquals("7", PrefsUtils.getLong2("t3-long"));

        ToastUtils.makeToast("hello");
        assertEquals("hello", toast());
        // Empty text shows no toast, so the count stays at the one from "hello".
        ToastUtils.makeToast("");
        assertEquals(1, ShadowToast.shownToastCount());
        ToastUtils.makeCustomToast(R.drawable.ang_ic_close, "done", true, Gravity.CENTER);
        assertEquals("done", toast());
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.img_toast);
        assertEquals(R.drawable.ang_ic_close, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Clearing the static pool makes playSound build a new one, so this test sees its first
        // load.
        ReflectionHelpers.setStaticField(SoundUtils.class, "soundPool", null);
        SoundUtils.playSound();
        SoundPool pool = ReflectionHelpers.getStaticField(SoundUtils.class, "soundPool");
        // The first call only loads the sound. It plays once the pool reports the load finished,
        // and a later call plays at once, two playbacks in all.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.abc));
        shadowOf(pool).notifyResourceLoaded(R.raw.abc, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.abc));
        SoundUtils.playSound();
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.abc).size());
    }

    @Test
    public void newerVersionCodeShowsUpdateDialogAndInstallUsesFileProvider() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateInfo info = new UpdateInfo();
        info.setVersionCode(1);
        // A versionCode of 1 opens no dialog while 2 opens one, with 2 passed as the third
        // argument both times.
        AppUpdater.httpProcessVersion(a, info, 2);
        assertNull(ShadowDialog.getLatestDialog());
        info.setVersionCode(2);
        AppUpdater.httpProcessVersion(a, info, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        File apk = new File(AppFiles.getPathApk(a), "t3.apk");
        Files.write(apk.toPath(), new byte[]{1});
        PrefsUtils.putString("updateApk", apk.getPath());
        // installAPK reads the apk path from the "updateApk" preference. It offers the file
        // through the FileProvider as a content URI with the package-archive type and a read
        // grant.
        AppUpdater.installAPK(a);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.fenberen.findplace.fileprovider/files/apk/t3.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

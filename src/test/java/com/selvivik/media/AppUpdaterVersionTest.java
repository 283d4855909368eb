/*
 * Checks which version strings make the updater open its dialog, comparing dotted numbers part by
 * part against the app's own version.
 */
package com.selvivik.media;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenberen.findplace.AppTestBase;
import com.selvivik.R;
import com.selvivik.bean.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class AppUpdaterVersionTest extends AppTestBase {

    private static boolean offer(Activity activity, String version) {
        UpdateInfo info = new UpdateInfo();
        info.setVersion(version);
        info.setUpdateMessage("m");
        // The 2 is passed through as given; a true result means the dialog was shown.
        return AppUpdater.httpProcessVersionString(activity, info, 2);
    }

    @Test
    public void onlyANewerMajorMinorOrPatchThanTheApps100ShowsTheDialogMissingPartsCountAsZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String newer : new String[]{"2.0.0", "1.1.0", "1.0.1", "1.1", "1.0.1.0"}) {
            assertTrue(newer, offer(activity, newer));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("V" + newer, ((TextView) dialog.findViewById(R.id.tv_vesion)).getText().toString());
            dialog.findViewById(R.id.view_dialog_close).performClick();
        }
        Dialog last = ShadowDialog.getLatestDialog();
        for (String notNewer : new String[]{"1.0.0", "0.9.9", "0.10.0", "1.0", "1.0.0.0"}) {
            assertFalse(notNewer, offer(activity, notNewer));
        }
        // No new dialog opened for the values that were not newer: the latest is still the last
        // one closed above.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(last.isShowing());
    }
}

/*
 * Checks both halves of the media picker. The open methods start camera, gallery or file intents
 * with their request codes. onFileResult and onFileResultPath turn the result for a code back into
 * URIs or file paths. Camera and crop output go to files under files/photo whose names are kept in
 * preferences, so the result side finds them with null result data.
 */
package com.selvivik.media;

import static android.app.Activity.*;
import static android.content.Intent.*;
import static android.provider.MediaStore.*;
import static com.selvivik.media.MediaPicker.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;

import com.fenberen.findplace.AppTestBase;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.*;

public class MediaPickerTest extends AppTestBase {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Pops the next activity started for a result and checks its action and code, so each call
     * must match the one start it expects.
     */
    private Intent started(String action, int code) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    /**
     * The content URI that the file provider gives a file in the photo folder.
     */
    private static String provided(String file) {
        return "content://com.fenberen.findplace.fileprovider/files/photo/" + file;
    }

    @Test
    public void pickerItemsOpenCameraOrGalleryAndCameraPhotosAreCropped() {
        // Item 1 with true opens the gallery with its pick coming back under CROP; item 0 without
        // crop takes a photo under TAKE_PICTURE.
        showPicturePicker(a, true).findViewById(1).performClick();
        started(ACTION_PICK, CROP);
        showPicturePicker(a, false).findViewById(0).performClick();
        Uri out = started(ACTION_IMAGE_CAPTURE, TAKE_PICTURE).getParcelableExtra(EXTRA_OUTPUT);
        String photo = PrefsUtils.getString("tempPhotoName");
        assertEquals(provided(photo), out.toString());
        // The camera returns no data, so the result is the saved output URI, and its path is the
        // file under files/photo; a cancel gives null.
        assertEquals(List.of(out), onFileResult(a, TAKE_PICTURE, RESULT_OK, null));
        assertEquals(List.of(a.getFilesDir() + "/photo/" + photo), onFileResultPath(a, TAKE_PICTURE, RESULT_OK, null));
        assertNull(onFileResult(a, TAKE_PICTURE, RESULT_CANCELED, null));

        openCameraVideo(a);
        out = started(ACTION_VIDEO_CAPTURE, TAKE_VIDEO).getParcelableExtra(EXTRA_OUTPUT);
        assertEquals(List.of(out), onFileResult(a, TAKE_VIDEO, RESULT_OK, null));

        openCameraPhoto(a, true);
        started(ACTION_IMAGE_CAPTURE, CROP);
        // The CROP result gives null because it starts the crop activity under CROP_PICTURE. That
        // activity gets the photo's URI and an output file named by "tempCropImage".
        assertNull(onFileResult(a, CROP, RESULT_OK, null));
        Intent crop = started("com.android.camera.action.CROP", CROP_PICTURE);
        assertEquals(provided(PrefsUtils.getString("tempPhotoName")), crop.getData().toString());
        String cropped = PrefsUtils.getString("tempCropImage");
        assertEquals(a.getFilesDir() + "/photo/" + cropped, ((Uri) crop.getParcelableExtra("output")).getPath());
        // The crop result is that output file as a content URI.
        assertEquals(provided(cropped), onFileResult(a, CROP_PICTURE, RESULT_OK, null).get(0).toString());
    }

    @Test
    public void galleryFileAndMultiPickResultsBecomeUrisAndPaths() {
        openFileVideo(a);
        Intent video = started(ACTION_PICK, CHOOSE_VIDEO);
        assertEquals("video/*", video.getType());
        assertEquals(Video.Media.EXTERNAL_CONTENT_URI, video.getData());
        openFile(a);
        assertEquals("*/*", started(ACTION_GET_CONTENT, CHOOSE_FILE).getType());
        Uri one = Uri.parse("file:///sdcard/a.jpg"), two = Uri.parse("file:///sdcard/b.jpg");
        Intent data = new Intent().setData(one);
        // A single pick comes back in the intent's data; for a file URI the path is the URI's
        // path.
        assertEquals(List.of(one), onFileResult(a, CHOOSE_FILE, RESULT_OK, data));
        assertEquals(List.of("/sdcard/a.jpg"), onFileResultPath(a, CHOOSE_PICTURE, RESULT_OK, data));

        openFilePhotoBGA(a, 3);
        started(ACTION_GET_CONTENT, CHOOSE_PICTURE_BGA);
        openFilePhotoMatisse(a, 3);
        started(ACTION_GET_CONTENT, CHOOSE_PICTURE_MATISSE);
        openFileVideoMatisse(a, 1);
        assertEquals("video/*", started(ACTION_GET_CONTENT, CHOOSE_VIDEO_MATISSE).getType());
        Intent many = new Intent();
        // Multi-picks come back in ClipData, and every item is read in order for the BGA, Matisse
        // photo and Matisse video codes alike.
        many.setClipData(ClipData.newRawUri("", one));
        many.getClipData().addItem(new ClipData.Item(two));
        List<String> paths = List.of("/sdcard/a.jpg", "/sdcard/b.jpg");
        assertEquals(paths, onFileResultPath(a, CHOOSE_PICTURE_BGA, RESULT_OK, many));
        assertEquals(List.of(one, two), onFileResult(a, CHOOSE_PICTURE_MATISSE, RESULT_OK, many));
        assertEquals(paths, onFileResultPath(a, CHOOSE_VIDEO_MATISSE, RESULT_OK, many));
    }
}

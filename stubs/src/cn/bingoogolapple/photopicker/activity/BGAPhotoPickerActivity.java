// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): picks several photos through Android's own picker.
package cn.bingoogolapple.photopicker.activity;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the picker intent and reads the picked photo paths from its result.
 */
public class BGAPhotoPickerActivity {

    /** Kept from the last IntentBuilder so that getSelectedPhotos can ask content providers. */
    private static Context appContext;

    /** The picked photos' file paths. */
    public static ArrayList<String> getSelectedPhotos(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(pathOf(uri));
        }
        return paths;
    }

    /** A content uri's MediaStore DATA column when the provider has one, else the uri's path. */
    private static String pathOf(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && appContext != null) {
            try (Cursor cursor = appContext.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && cursor.getString(column) != null) {
                        return cursor.getString(column);
                    }
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Intent for Android's picker of several images. Settings that picker has no use for are
     * accepted and ignored.
     */
    public static class IntentBuilder {

        public IntentBuilder(Context context) {
            appContext = context.getApplicationContext();
        }

        public IntentBuilder cameraFileDir(File cameraFileDir) {
            return this;
        }

        /**
         * The count is not enforced, so Android's picker lets the user choose any number of
         * images, while BGAPhotoPicker stops the selection at this count.
         */
        public IntentBuilder maxChooseCount(int maxChooseCount) {
            return this;
        }

        /**
         * The list is ignored: nothing is preselected, and getSelectedPhotos returns only the
         * images picked this time rather than these plus new ones.
         */
        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            return this;
        }

        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            return intent;
        }
    }
}

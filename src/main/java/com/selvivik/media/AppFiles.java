/*
 * Gives the app's folder paths under internal storage, creating them on demand, and turns a picked
 * Uri into a readable file path. getFilePathByUri first asks the content provider for the data
 * column and, failing that, streams the content into the cache folder, so callers get a real file
 * path or null.
 */
package com.selvivik.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders for the app's own files, under getFilesDir() so the FileProvider can share them.
 */
public class AppFiles {

    private static String getPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // The result of mkdirs is ignored, so the path is returned whether the folder was just
        // made, already existed or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPathApk(Context context) {
        return getPath(context, "apk");
    }

    public static String getPathPhoto(Context context) {
        return getPath(context, "photo");
    }

    public static String getPathVideo(Context context) {
        return getPath(context, "video");
    }

    /** Makes the parent folders of the file. */
    public static void setPathMkdir(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** Deletes the named file in the folder; an empty name deletes nothing. */
    public static void deletePathAndName(String path, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        File file = new File(path, name);
        // isFile skips missing files and keeps a folder of that name from being deleted.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * A file path for a file: or content: uri. A content uri without a data column is copied into
     * the cache folder. Null when nothing can be read.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // An empty or missing data column falls through to the copy below instead of
                // returning.
                if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A failing query is only logged; the copy below is still tried.
            LogUtils.d("AppFiles", "query " + uri + ": " + e);
        }
        String name = uri.getLastPathSegment();
        // getName() keeps only the part after the last separator so the copy stays in the cache
        // folder, e.g. a segment "a/b.jpg" becomes "b.jpg"; without a segment the current time in
        // milliseconds names the file. An existing file of that name is overwritten.
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name)
                ? String.valueOf(System.currentTimeMillis()) : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.d("AppFiles", "copy " + uri + ": " + e);
            // A partial copy is removed so no truncated file is left in the cache.
            file.delete();
            return null;
        }
    }
}

/*
 * Lets the Matisse picker show images without an image loading library: the ImageView decodes the
 * Uri itself and the requested sizes are ignored.
 */
package com.selvivik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse's image engine, loading through ImageView.setImageURI.
 */
public class MatisseImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // The placeholder shows until setImageURI replaces it; the decode runs on the calling
        // thread.
        imageView.setImageDrawable(placeholder);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageURI(uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageURI(uri);
    }

    @Override
    public boolean supportAnimation() {
        // Tells Matisse that this engine does not animate GIFs.
        return false;
    }
}

/*
 * The task's view carries the asset path as its tag, and ImageCache.getDrawable runs the task when
 * the path is not cached yet. doInBackground opens and decodes the asset. onPostExecute runs on
 * the main thread, caches the result, and sets the image only if the tag still names this path.
 */
package com.WellaFen.bullandro;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from the assets off the main thread, caches it, and shows it on its view if the
 * view still waits for that photo.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            final InputStream in = view.getContext().getAssets().open(assetPath);
            try {
                // decodeStream can return a null bitmap, which onPostExecute rejects before
                // caching.
                return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                // The stream is closed whether decoding returns or throws.
                in.close();
            }
        } catch (IOException e) {
            // If opening or closing fails, the task yields null, so nothing is cached or shown.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null || drawable.getBitmap() == null) {
            return;
        }
        ImageCache.getInstance(view.getContext()).put(assetPath, drawable);
        // The tag can have been changed or cleared while the task ran. The decoded photo is then
        // still cached, but it is not shown on this view.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // A null tag marks the view as filled.
            view.setTag(null);
        }
    }
}

package com.WellaFen.bullandro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps the decoded photos by asset path, so a photo is read from the assets once.
 */
public class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache() {
        // The budget is an eighth of the maximum heap, in bytes. sizeOf must stay in bytes too, so
        // both sides use the same unit.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * There is one shared cache for the whole process. It is created lazily under the class lock.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        final BitmapDrawable drawable = drawables.get(assetPath);
        // The task is started only on a miss. An AsyncTask can be executed once, so callers must
        // pass a fresh task on every call.
        if (drawable == null && task != null) {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}

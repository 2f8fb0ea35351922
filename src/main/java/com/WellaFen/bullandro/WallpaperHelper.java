package com.WellaFen.bullandro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Decides how a photo is set as wallpaper: through the "Set as" chooser, and when no app takes it,
 * through the system wallpaper picker where there is one.
 */
public class WallpaperHelper {
    public static boolean supportsChooser() {
        // The "Set as" chooser is used only from Gingerbread on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasFallback() {
        // True only when some activity answers ACTION_SET_WALLPAPER.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

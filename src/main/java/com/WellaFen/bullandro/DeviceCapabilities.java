/*
 * Reports whether the device refuses wallpaper changes, asking WallpaperManager through the
 * application instance.
 */
package com.WellaFen.bullandro;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells what the device lets the app do.
 */
public class DeviceCapabilities {
    public static boolean isWallpaperUnsupported() {
        // Below API 24 these checks don't exist, so wallpapers count as supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        final WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}

/*
 * Asks the package manager for the theme resource that the activity's own component declares, and
 * returns 0 when that component cannot be found.
 */
package com.WellaFen.bullandro;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme an activity runs with.
 */
public class ThemeResolver {
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

package com.WellaFen.bullandro;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that one screen opens.
 */
public class ActivityLauncher {
    /**
     * Called on an Activity, so the intent needs no FLAG_ACTIVITY_NEW_TASK to start.
     */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

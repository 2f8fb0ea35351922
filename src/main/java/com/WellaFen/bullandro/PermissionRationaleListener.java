package com.WellaFen.bullandro;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            // Only the positive button triggers the request, and it reuses the activity's pending
            // request code so the result reaches its handler.
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(activity, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, activity.pendingRequestCode);
                break;
        }
    }

    final Gallery170944 activity;

    PermissionRationaleListener(Gallery170944 activity)
    {
        this.activity = activity;
    }
}

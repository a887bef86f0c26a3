package fr.elrilor.kliner.activities.menu;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class SettingsActivity$12
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Positive button of the permission dialog. Code 11 must match onRequestPermissionsResult,
     * which goes on to the camera or the upload.
     */
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        activity.storagePermissionRequested = true;
        ActivityCompat.requestPermissions(activity, new String[] {
            "android.permission.READ_EXTERNAL_STORAGE"
        }, 11);
    }

    SettingsActivity$12(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

package fr.elrilor.kliner.activities.menu;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import fr.elrilor.kliner.util.CameraUtils;

class SettingsActivity$9$2
    implements android.view.View.OnClickListener
{

    SettingsActivity$9$2(SettingsActivity$9 photoClickListener)
    {
        parent = photoClickListener;
    }

    /**
     * The camera path checks storage permission first, and 123 must equal CAMERA_IMAGE_REQ_ID.
     * Without permission, the flag routes the later grant back to the camera.
     */
    public void onClick(View v)
    {
        parent.activity.photoChoiceDialog.dismiss();
        if (ActivityCompat.checkSelfPermission(parent.activity, "android.permission.READ_EXTERNAL_STORAGE") == 0)
            parent.activity.cameraImageFile = CameraUtils.takeCameraPhoto(parent.activity, 123);
        else
        {
            parent.activity.cameraPermissionNeeded = true;
            parent.activity.showPermissionDialog();
        }
    }

    final SettingsActivity$9 parent;
}

package fr.elrilor.kliner.activities.menu;

import android.view.View;

import fr.elrilor.kliner.util.FileUtils;

class SettingsActivity$9$1
    implements android.view.View.OnClickListener
{

    SettingsActivity$9$1(SettingsActivity$9 photoClickListener)
    {
        parent = photoClickListener;
    }

    /**
     * The gallery path clears the camera flag. 1111 must equal GALLERY_IMAGE_REQ_ID for
     * onActivityResult to handle the result.
     */
    public void onClick(View v)
    {
        parent.activity.cameraPermissionNeeded = false;
        parent.activity.startActivityForResult(FileUtils.createGalleryIntent(), 1111);
        parent.activity.photoChoiceDialog.dismiss();
    }

    final SettingsActivity$9 parent;
}

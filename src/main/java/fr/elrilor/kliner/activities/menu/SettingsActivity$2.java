package fr.elrilor.kliner.activities.menu;

import android.content.DialogInterface;

class SettingsActivity$2
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * "Don't save" only closes the dialog; the selected image is not uploaded.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    SettingsActivity$2(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

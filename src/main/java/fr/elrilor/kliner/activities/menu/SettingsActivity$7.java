package fr.elrilor.kliner.activities.menu;

import android.view.View;

class SettingsActivity$7
    implements android.view.View.OnClickListener
{

    SettingsActivity$7(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    public void onClick(View v)
    {
        // The password row opens the shared change-password dialog, which is built on first use.
        activity.showChangePasswordDialog();
    }

    final SettingsActivity activity;
}

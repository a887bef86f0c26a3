package fr.elrilor.kliner.activities.menu;

import android.content.Intent;
import android.view.View;

import fr.elrilor.kliner.activities.login.LoginActivity;
import fr.elrilor.kliner.prefs.AppPreferences;

class SettingsActivity$8
    implements android.view.View.OnClickListener
{

    SettingsActivity$8(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    /**
     * Clears the stored credentials first, then starts LoginActivity with a logout extra and
     * closes this screen.
     */
    public void onClick(View v)
    {
        AppPreferences.clearCredentials();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(32768);
        intent.addFlags(0x10000000);
        intent.putExtra("logout", true);
        activity.startActivity(intent);
        activity.finish();
    }

    final SettingsActivity activity;
}

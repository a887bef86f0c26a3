package fr.elrilor.kliner.activities.menu;

import android.content.Intent;
import android.view.View;

import fr.elrilor.kliner.activities.main.MainActivity;

class SettingsActivity$10
    implements android.view.View.OnClickListener
{

    /**
     * Opens MainActivity to add an address and closes settings, so the address list is built anew
     * the next time it opens.
     */
    public void onClick(View v)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(0x4000000);
        intent.addFlags(0x20000000);
        intent.putExtra("new_address", true);
        activity.startActivity(intent);
        activity.finish();
    }

    SettingsActivity$10(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

package fr.elrilor.kliner.activities.menu;

import android.content.Intent;
import android.view.View;

import fr.elrilor.kliner.activities.main.MainActivity;

class SettingsActivity$4
    implements android.view.View.OnClickListener
{

    /**
     * Opens MainActivity to edit the tapped address. The tag must be the Integer id set in
     * populateAddresses. Settings stays open, unlike the new-address path.
     */
    public void onClick(View v)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(0x4000000);
        intent.addFlags(0x20000000);
        intent.putExtra("edit_address", true);
        intent.putExtra("id_address", (Integer)v.getTag());
        activity.startActivity(intent);
    }

    SettingsActivity$4(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

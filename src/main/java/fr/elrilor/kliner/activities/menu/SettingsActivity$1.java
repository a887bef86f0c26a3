package fr.elrilor.kliner.activities.menu;

import android.view.View;

class SettingsActivity$1 implements View.OnClickListener
{

	SettingsActivity$1(SettingsActivity settingsactivity)
	{
		activity = settingsactivity;
	}

	public void onClick(View v)
	{
		// The toolbar close icon behaves like the back key.
		activity.onBackPressed();
	}

	final SettingsActivity activity;
}

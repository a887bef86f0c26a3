package fr.elrilor.kliner.activities.menu;

import android.app.AlertDialog;
import android.view.View;

import fr.elrilor.kliner.R;

class SettingsActivity$9
    implements android.view.View.OnClickListener
{

    SettingsActivity$9(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    /**
     * The photo choice dialog is built once and stored on the activity, so onDestroy can dismiss
     * it and later taps reuse the same buttons.
     */
    public void onClick(View v)
    {
        if (activity.photoChoiceDialog == null)
        {
            activity.photoChoiceDialog = (new AlertDialog.Builder(activity)).create();
            View customView = activity.getLayoutInflater().inflate(R.layout.dialog_take_or_get_photo, null);
            activity.photoChoiceDialog.setView(customView);
            customView.findViewById(R.id.btnGetPhoto).setOnClickListener(new SettingsActivity$9$1(this));
            customView.findViewById(R.id.btnTakePhoto).setOnClickListener(new SettingsActivity$9$2(this));
            customView.findViewById(R.id.btnCancelPhoto).setOnClickListener(new SettingsActivity$9$3(this));
        }
        activity.photoChoiceDialog.show();
    }

    final SettingsActivity activity;
}

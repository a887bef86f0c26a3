package fr.elrilor.kliner.activities.menu;

import android.view.View;

class SettingsActivity$9$3
    implements android.view.View.OnClickListener
{

    SettingsActivity$9$3(SettingsActivity$9 photoClickListener)
    {
        parent = photoClickListener;
    }

    /**
     * Cancel only hides the dialog; it stays built for the next tap.
     */
    public void onClick(View v)
    {
        parent.activity.photoChoiceDialog.dismiss();
    }

    final SettingsActivity$9 parent;
}

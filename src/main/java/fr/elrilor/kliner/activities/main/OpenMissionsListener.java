package fr.elrilor.kliner.activities.main;

import android.view.View;

/**
 * Despite its name, this selects SOS mode and checks the switch to match.
 */
class OpenMissionsListener implements View.OnClickListener {

    MainPresenter owner;

    OpenMissionsListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.switchButton.updateChecked(true);
        owner.setMode(true);
    }
}

/*
 * Mirror of CleanModeClickListener: it checks the owner's switch and then calls setMode(true),
 * keeping the switch and the mode in step.
 */
package fr.elrilor.kliner.activities.main;

import android.view.View;

/**
 * Selects SOS mode 2 and checks the switch to match.
 */
class SosModeClickListener implements View.OnClickListener {

    MainPresenter owner;

    SosModeClickListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.switchButton.updateChecked(true);
        owner.setMode(true);
    }
}

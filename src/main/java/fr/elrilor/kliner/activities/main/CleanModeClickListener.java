/*
 * Click handler that first unchecks the owner's switch and then calls setMode(false), so the
 * switch and the mode stay in step.
 */
package fr.elrilor.kliner.activities.main;

import android.view.View;

/**
 * Selects clean mode 1 and unchecks the switch to match.
 */
class CleanModeClickListener implements View.OnClickListener {
    MainPresenter owner;

    CleanModeClickListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.switchButton.updateChecked(false);
        owner.setMode(false);
    }
}

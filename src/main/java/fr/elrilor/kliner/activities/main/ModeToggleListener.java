/*
 * Forwards the mode switch's state to MainPresenter.setMode, where true selects SOS mode (2) and
 * false scheduled cleaning (1).
 */
package fr.elrilor.kliner.activities.main;

import android.view.View;

import fr.elrilor.kliner.view.OnToggleListener;

class ModeToggleListener implements OnToggleListener {

    MainPresenter owner;

    ModeToggleListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View button, boolean status) {
        owner.setMode(status);
    }
}

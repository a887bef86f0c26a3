/*
 * Opens the order information dialog when the price help icon, shown by updatePrice in mode 1, is
 * tapped.
 */
package fr.elrilor.kliner.activities.main;

import android.view.View;

class PriceHelpListener implements View.OnClickListener {
    MainPresenter owner;

    PriceHelpListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showInfoDialog();
    }
}

/*
 * Routes the toolbar's back icon, set by MainPresenter.setNavigationMode(2), to the activity's
 * normal back handling.
 */
package fr.elrilor.kliner.activities.main;

import android.view.View;

class BackPressListener implements View.OnClickListener {

    MainPresenter owner;

    BackPressListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.onBackPressed();
    }
}

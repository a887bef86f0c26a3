/*
 * Opens the navigation drawer from the start edge when the toolbar menu icon set by
 * setNavigationMode(1) is tapped.
 */
package fr.elrilor.kliner.activities.main;

import android.view.Gravity;
import android.view.View;

class DrawerOpenListener implements View.OnClickListener {

    MainPresenter owner;

    DrawerOpenListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.drawerLayout.openDrawer(Gravity.START);
    }
}

/*
 * Converts the ironing spinner's position into hours on the activity, on the same scale as the
 * cleaning spinner.
 */
package fr.elrilor.kliner.activities.main;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Writes ironing hours into activity.ironingHours, which setHoursText and the mission requests
 * read.
 */
class IroningHoursSelectedListener implements AdapterView.OnItemSelectedListener {

    MainPresenter owner;

    IroningHoursSelectedListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Position 0 means no ironing; otherwise hours are 1.5 plus 0.5 per further step, so pos 3
        // gives 1.5 + 2 * 0.5 = 2.5.
        if (pos == 0)
            owner.activity.ironingHours = 0d;
        else
            owner.activity.ironingHours = 1.5d + (pos - 1d)
                    * 0.5d;
        Log.e("selected item", "pos : " + pos + " ironingHours : "
                + owner.activity.ironingHours);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

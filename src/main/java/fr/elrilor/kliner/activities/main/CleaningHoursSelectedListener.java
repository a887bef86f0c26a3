/*
 * Converts the cleaning spinner's position into hours on the activity.
 */
package fr.elrilor.kliner.activities.main;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Writes cleaning hours into activity.cleaningHours, which setHoursText and the mission requests
 * read.
 */
class CleaningHoursSelectedListener implements AdapterView.OnItemSelectedListener {

    MainPresenter owner;

    CleaningHoursSelectedListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Position 0 means no cleaning; from position 1 hours start at 1.5 and rise by 0.5, so pos
        // 1 gives 1.5, pos 2 gives 2.0 and pos 4 gives 3.0.
        if (pos != 0)
            owner.activity.cleaningHours = (1.5d + (pos - 1d) * 0.5d);
        else
            owner.activity.cleaningHours = 0d;

        Log.e("selected item", "pos : " + pos + " cleaningHours : "
                + owner.activity.cleaningHours);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

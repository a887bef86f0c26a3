/*
 * Watches the requested area field and writes a recommended cleaning duration, three minutes per
 * unit of area rounded up to the next half hour.
 */
package fr.elrilor.kliner.activities.main;

import android.text.Editable;
import android.text.TextWatcher;

import fr.elrilor.kliner.R;

class RecommendedHoursWatcher implements TextWatcher {

    MainPresenter owner;

    RecommendedHoursWatcher(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // -1 marks empty or unparsable input, which empties the recommendation text; a parse
        // failure is only logged and leaves area at -1.
        int area = -1;
        try {
            if (s != null && s.length() > 0)
                area = Integer.parseInt(s.toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if (area != -1) {
            // Areas up to 20 always recommend 1 hour.
            if (area > 20) {
                int minutes = area * 3;
                int hour = minutes / 60;
                int finalMinutes = minutes % 60;
                // Leftover minutes of 1 to 30 round to 30 and above 30 add an hour: area 45 gives
                // 135 minutes, 2 h 15, shown as 2 h 30; area 55 gives 165 minutes, 2 h 45, shown
                // as 3 h.
                if (finalMinutes > 0 && finalMinutes <= 30)
                    finalMinutes = 30;
                else {
                    if (finalMinutes != 0) {
                        hour++;
                        finalMinutes = 0;
                    }
                }
                if (finalMinutes > 0)
                    owner.activity.recommendedHoursText.setText(String.format(
                            owner.activity.getString(R.string.recommended_cleaning_hours_minutes), hour, finalMinutes));
                else
                    owner.activity.recommendedHoursText.setText(String.format(
                            owner.activity.getString(R.string.recommended_cleaning_hours), hour));
            } else
                owner.activity.recommendedHoursText.setText(String.format(
                        owner.activity.getString(R.string.recommended_cleaning_hours), 1));
        } else
            owner.activity.recommendedHoursText.setText("");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

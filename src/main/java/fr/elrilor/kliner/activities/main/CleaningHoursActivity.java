/*
 * Lets the user choose when a cleaning starts and whether it happens once or on picked weekdays,
 * then returns the choice to the caller. onCreate reads an optional "startingAt" time and a JSON
 * "recurrences" list from the launching intent, copies the matching entries onto seven weekday
 * rows, and sets the mode and start time. Rows report edits through the callback methods, which
 * recount the picked days and lock the empty rows once five are picked. A date-time dialog feeds
 * setStartingAt, which keeps only times at least one hour ahead. The confirm button packs the
 * time, and in recurrent mode the picked rows, into the result intent.
 */
package fr.elrilor.kliner.activities.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.view.RecurrenceCallback;
import fr.elrilor.kliner.view.RecurrenceRow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CleaningHoursActivity extends AppCompatActivity implements RecurrenceCallback {

    Toolbar toolbar;

    TextView startingAtText;
    TextView startingAtTitle;
    TextView selectedDatesText, selectedDatesTitle;
    TextView oneShotTitle, recurrentTitle;
    ImageView oneShotIcon, recurrentIcon;

    LinearLayout oneShotLayout, recurrenceLayout, recurrenceExtraLayout, selectRecurrencesLayout;

    /**
     * True for a single cleaning and false for recurrent; it decides both the highlighted option
     * in updateModeViews and whether btnSelectDates adds the picked rows to the result.
     */
    boolean oneShot = true;

    /**
     * One row per weekday, filled in onCreate in the order of the rMon to rSun ids; a row counts
     * as picked when its recurrence has a non-null start.
     */
    RecurrenceRow[] rows = new RecurrenceRow[7];
    /**
     * Last count of picked rows, taken again from the rows on each change or clear report.
     */
    int selectedCount = 0;
    /**
     * Chosen start in epoch milliseconds; it stays -1 when the intent carried no start, until
     * setStartingAt accepts a time.
     */
    long startingAtMillis;

    /**
     * Built on first use in showDateTimeDialog and reused afterwards, so its pickers keep their
     * last values between openings.
     */
    AlertDialog dateTimeDialog;

    /**
     * Gson needs this token to rebuild the element type of a generic list, which is erased at
     * runtime.
     */
    Type recurrenceListType = new TypeToken<List<Recurrence>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleanin_hours);
        // The toolbar must be bound before setSelectDatesMode, which sets its navigation icon and
        // listener.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSelectDatesMode(true);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_activity_cleanin_hours);

        oneShotTitle = (TextView) findViewById(R.id.tvOneShot);
        oneShotIcon = (ImageView) findViewById(R.id.ivOneShot);
        oneShotLayout = (LinearLayout) findViewById(R.id.llOneShot);

        recurrentTitle = (TextView) findViewById(R.id.tvRecurrent);
        recurrentIcon = (ImageView) findViewById(R.id.ivRecurrent);
        recurrenceLayout = (LinearLayout) findViewById(R.id.llRecurrence);
        recurrenceExtraLayout = (LinearLayout) findViewById(R.id.llRecurrenceExtra);

        selectRecurrencesLayout = (LinearLayout) findViewById(R.id.llSelectRecurrences);

        startingAtTitle = (TextView) findViewById(R.id.tvTitleStartingAt);
        startingAtText = (TextView) findViewById(R.id.tvStartingAt);

        selectedDatesText = (TextView) findViewById(R.id.tvSelectedDates);
        selectedDatesTitle = (TextView) findViewById(R.id.tvSelectedDatesTitle);

        rows[0] = (RecurrenceRow) findViewById(R.id.rMon);
        rows[1] = (RecurrenceRow) findViewById(R.id.rTue);
        rows[2] = (RecurrenceRow) findViewById(R.id.rWed);
        rows[3] = (RecurrenceRow) findViewById(R.id.rThu);
        rows[4] = (RecurrenceRow) findViewById(R.id.rFri);
        rows[5] = (RecurrenceRow) findViewById(R.id.rSat);
        rows[6] = (RecurrenceRow) findViewById(R.id.rSun);

        ArrayList<Recurrence> list = null;
        if (getIntent() != null) {
            // -1 marks that the caller sent no earlier choice; recurrences are read only when a
            // start was sent.
            startingAtMillis = getIntent().getLongExtra("startingAt", -1);
            if (startingAtMillis != -1) {
                String s = getIntent().getStringExtra("recurrences");
                if (s != null) {
                    Gson gson = new Gson();
                    list = gson.fromJson(s, recurrenceListType);
                }
            }
        }

        // Each row is wired to report its edits here, then takes the saved entry whose day matches
        // its own; with a null list the rows are left unchanged.
        for (int i = rows.length - 1; i >= 0; i--) {
            rows[i].setCallback(this);
            applyRecurrence(list, rows[i]);
        }

        Calendar calendar = Calendar.getInstance();
        // With no earlier start, the default is now plus one hour and one minute, which clears the
        // one-hour margin in validateStartingAt; the lenient calendar carries the overflow, so
        // 14:30 gives 15:31 and 23:59 gives 01:00 the next day.
        if (startingAtMillis == -1) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        } else {
            // An earlier start means the caller is editing: a recurrence list selects recurrent
            // mode and fills the summary, and its absence selects single mode.
            calendar.setTimeInMillis(startingAtMillis);
            if (list != null) {
                oneShot = false;
                updateSelectedDatesText();
            } else {
                oneShot = true;
            }
            updateModeViews();
        }
        // A start now less than an hour ahead is rejected with a snackbar, which leaves
        // startingAtMillis at the passed value without filling the start text.
        setStartingAt(calendar);
    }

    /**
     * Copies onto the row every list entry whose day matches the row's own day, ignoring case; if
     * two entries share a day, the later one wins. The row's current recurrence must already carry
     * a day for the match.
     */
    private void applyRecurrence(ArrayList<Recurrence> list, RecurrenceRow row) {
        if (list != null)
            for (Recurrence r : list) {
                if (r.getDay().equalsIgnoreCase(row.recurrence.getDay())) {
                    row.setRecurrence(r);
                    Log.e("equal day", r.getDay());
                }
            }
    }

    private void setStartingAt(Calendar calendar) {
        // Only an accepted time replaces startingAtMillis and the shown text; a rejected time
        // keeps the previous value.
        if (validateStartingAt(calendar)) {
            startingAtMillis = calendar.getTimeInMillis();
            Log.e("startingAt", "+" + startingAtMillis);
            // Each %t conversion takes its own argument, hence the calendar five times: full
            // weekday, day of month without padding, full month name, then 24-hour hour and
            // minute, all in the default locale.
            startingAtText.setText(String.format("%tA %te %tB - %tH:%tM", calendar, calendar, calendar, calendar, calendar));
        }
    }

    /**
     * True shows the back arrow and the cleaning-hours title with ivBuffer removed; false is the
     * day-picking form, with no navigation icon and ivBuffer kept INVISIBLE so it still takes its
     * space.
     */
    private void setSelectDatesMode(boolean selectMode) {
        if (selectMode) {
            findViewById(R.id.ivBuffer).setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_activity_cleanin_hours);
        } else {
            findViewById(R.id.ivBuffer).setVisibility(View.INVISIBLE);
            toolbar.setNavigationIcon(null);
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_select_dates);
        }
    }

    /**
     * The limit is one hour from now; a time strictly before it fails and shows a snackbar, while
     * a time exactly at it passes. At 10:00, 10:45 fails and 11:00 passes.
     */
    private boolean validateStartingAt(Calendar calendar) {
        boolean isOk = true;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + 1);
        if (now.after(calendar)) {
            UiHelper.showViewSnackbar(findViewById(android.R.id.content), getString(R.string.old_date));
            isOk = false;
        }
        return isOk;
    }


    /**
     * Only empty rows change; picked rows keep their state so they can still be cleared while the
     * limit is reached.
     */
    private void setRowsSelectable(boolean selectable) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (rows[i].recurrence.getStartAt() == null) {
                rows[i].setCanSelect(selectable);
            }
        }
    }

    /**
     * Days picked now. A row reports every set and every clear, also on a day already picked or
     * still empty, so the count is taken from the rows rather than from the reports.
     */
    private int countSelectedDays() {
        int count = 0;
        for (RecurrenceRow row : rows)
            if (row.recurrence.getStartAt() != null)
                count++;
        return count;
    }


    @Override
    public void onRecurrenceChanged() {
        // At five picked days the remaining empty rows are locked, which with seven rows leaves
        // two unselectable.
        selectedCount = countSelectedDays();
        Log.e("selectedDays", "" + selectedCount);
        if (selectedCount == 5) {
            setRowsSelectable(false);
        }
    }

    @Override
    public void onRecurrenceCleared() {
        // Dropping below five unlocks every empty row again.
        selectedCount = countSelectedDays();
        if (selectedCount < 5) {
            setRowsSelectable(true);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llOneShot:
                oneShot = true;
                updateModeViews();
                break;
            case R.id.llRecurrence:
                oneShot = false;
                updateModeViews();
                break;
            case R.id.tvStartingAt:
                showDateTimeDialog();

                break;
            // Shows the day-picking panel and switches the toolbar to its select-dates form until
            // btnSelectRecurrences closes it.
            case R.id.tvGoSelectDates:
                setSelectDatesMode(false);
                selectRecurrencesLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSelectDates:
                Calendar startingAtCal = Calendar.getInstance();
                startingAtCal.setTimeInMillis(startingAtMillis);
                // The start is checked again against the current time, since a value accepted
                // earlier can fall inside the one-hour margin while the screen stays open.
                if (validateStartingAt(startingAtCal)) {
                    Intent intent = new Intent();
                    intent.putExtra("startingAt", startingAtMillis);
                    // Single mode returns only "startingAt"; recurrent mode adds the picked rows
                    // as JSON.
                    if (!oneShot) {
                        ArrayList<Recurrence> recurrences = new ArrayList<>();
                        for (RecurrenceRow row : rows) {
                            if (row.recurrence.getStartAt() != null)
                                recurrences.add(row.recurrence);
                        }
                        if (recurrences.size() > 0)
                            intent.putExtra("recurrences", new Gson().toJson(recurrences));
                        else {
                            // no day selected for a recurrent cleaning
                            UiHelper.showSnackbar(this, getString(R.string.no_selected_days));
                            // Recurrent mode with no picked day leaves the screen open and sets no
                            // result.
                            break;
                        }
                    }
                    // The result is set before onBackPressed closes the screen, so the caller
                    // receives RESULT_OK with these extras.
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
                break;
            // Closes the panel, restores the normal toolbar and rewrites the summary of picked
            // days.
            case R.id.btnSelectRecurrences:
                setSelectDatesMode(true);
                selectRecurrencesLayout.setVisibility(View.GONE);
                updateSelectedDatesText();
                break;
        }
    }

    private void showDateTimeDialog() {
        // The dialog is built only once; later calls just show it again.
        if (dateTimeDialog == null) {
            final View view = View.inflate(this, R.layout.date_time_dialog, null);
            dateTimeDialog = new AlertDialog.Builder(this).create();
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            timePicker.setIs24HourView(true);
            view.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour, minute;
                    // getHour and getMinute exist from API 23; older versions use the deprecated
                    // getters, which return the same values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }
                    // DatePicker months are zero-based like Calendar's, so the values pass
                    // straight through; seconds default to zero.
                    GregorianCalendar selectedDate = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            hour, minute);
                    setStartingAt(selectedDate);
                    // The dialog closes even when setStartingAt rejects the time, and the snackbar
                    // then explains why.
                    dateTimeDialog.dismiss();
                }
            });
            view.findViewById(R.id.tvShowDate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two tabs switch which picker is visible inside the same dialog view.
                    view.findViewById(R.id.date_picker).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.time_picker).setVisibility(View.GONE);
                }
            });
            view.findViewById(R.id.tvShowTime).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.date_picker).setVisibility(View.GONE);
                    view.findViewById(R.id.time_picker).setVisibility(View.VISIBLE);
                }
            });
            dateTimeDialog.setView(view);
        }
        dateTimeDialog.show();
    }


    /**
     * Builds "title | time" for each picked row, joined by ", ", and picks the heading by count;
     * for example, two rows give "A | x, B | y" and the two-days string.
     */
    private void updateSelectedDatesText() {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (RecurrenceRow row : rows) {
            if (row.recurrence.getStartAt() != null) {
                count++;
                sb.append(row.getTitle());
                sb.append(" | ");
                sb.append(row.recurrence.time);
                sb.append(", ");
            }
        }
        // Removes the trailing ", " left after the last row.
        if (sb.length() > 0)
            sb.delete(sb.length() - 2, sb.length());
        if (count > 0) {

            // Counts above five have no case here and leave the heading unchanged.
            switch (count) {
                case 1:
                    selectedDatesTitle.setText(R.string.days_selected_1);
                    break;
                case 2:
                    selectedDatesTitle.setText(R.string.days_selected_2);
                    break;
                case 3:
                    selectedDatesTitle.setText(R.string.days_selected_3);
                    break;
                case 4:
                    selectedDatesTitle.setText(R.string.days_selected_4);
                    break;
                case 5:
                    selectedDatesTitle.setText(R.string.days_selected_5);
                    break;
            }
            selectedDatesText.setText(sb.toString());
        } else {
            selectedDatesTitle.setText("");
            selectedDatesText.setText("");
        }
    }

    private void updateModeViews() {
        // Highlights the chosen option with the grey rectangle and white icon and text, resets the
        // other option to a white background with grey icon and text, and sets the start heading
        // to match.
        if (oneShot) {
            oneShotLayout.setBackgroundResource(R.drawable.clean_grey_rectangle);
            oneShotIcon.setImageResource(R.drawable.oneshot_white);
            oneShotTitle.setTextColor(ContextCompat.getColor(this, R.color.white));

            recurrenceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            recurrentIcon.setImageResource(R.drawable.recurrent_grey);
            recurrentTitle.setTextColor(ContextCompat.getColor(this, R.color.grey));

            // INVISIBLE rather than GONE keeps the recurrence area's space, so the layout does not
            // shift when the mode switches.
            recurrenceExtraLayout.setVisibility(View.INVISIBLE);
            startingAtTitle.setText(R.string.oneshot_started_at);

        } else {
            recurrenceLayout.setBackgroundResource(R.drawable.clean_grey_rectangle);
            recurrentIcon.setImageResource(R.drawable.recurrent_white);
            recurrentTitle.setTextColor(ContextCompat.getColor(this, R.color.white));

            oneShotLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            oneShotIcon.setImageResource(R.drawable.oneshot_grey);
            oneShotTitle.setTextColor(ContextCompat.getColor(this, R.color.grey));

            recurrenceExtraLayout.setVisibility(View.VISIBLE);
            startingAtTitle.setText(R.string.recurrent_started_at);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to the Application instance as its current context each time the
        // screen comes to the front.
        Application.getInstance().setContext(this);
    }
}

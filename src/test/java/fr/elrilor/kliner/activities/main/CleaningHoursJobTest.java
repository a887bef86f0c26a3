/*
 * Robolectric tests of CleaningHoursActivity, the screen that picks a start date and time and,
 * optionally, weekly days with an hour each. MainActivity starts this screen for request 1111 and
 * gets back a "startingAt" time in milliseconds plus, for a recurrent choice, a "recurrences" JSON
 * list. The screen is opened three ways: from a logged-in main screen (loggedInMain), reopened
 * with an earlier choice through the order screen (reopen), or built directly from an intent
 * (open). pickStart, pickDay, clearDay and refused work the screen's dialogs by clicking their
 * views. days() flattens recurrences into "day H:mm" text for comparison.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.model.Recurrence;

import static fr.elrilor.kliner.Flow.snackbar;
import static fr.elrilor.kliner.Flow.str;
import static fr.elrilor.kliner.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleaningHoursJobTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a fresh Flow.server().
        Flow.server();
    }

    @Test
    public void recurrentChoiceGoesBackToTheOrder() {
        MainActivity main = loggedInMain();
        // Robolectric records the start-for-result but does not launch it, so the test builds the
        // hours activity from the recorded intent.
        main.mapController.launchCleaningHours();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        CleaningHoursActivity a = Robolectric.buildActivity(CleaningHoursActivity.class, started.intent).setup().get();

        // Two days ahead at 10:05, well beyond the one-hour minimum that
        // aStartLessThanAnHourAheadIsRefused checks.
        Calendar start = inDays(2, 10, 5);
        pickStart(a, start);
        assertTrue(text(a, R.id.tvStartingAt).endsWith(" - 10:05"));
        // Switches to a recurrent choice and then opens the day-selection page.
        a.findViewById(R.id.llRecurrence).performClick();
        a.findViewById(R.id.tvGoSelectDates).performClick();
        assertEquals(str(R.string.title_select_dates), text(a, R.id.tvTitle));
        pickDay(a, R.id.rMon, 9, 0);
        pickDay(a, R.id.rFri, 14, 30);
        a.findViewById(R.id.btnSelectRecurrences).performClick();
        assertEquals(str(R.string.days_selected_2), text(a, R.id.tvSelectedDatesTitle));
        // The screen shows French day names and hours such as "14h30". The returned list uses
        // English day names and "H:mm" times, as the check on main.recurrences below shows.
        assertEquals("Lundi | 9h, Vendredi | 14h30", text(a, R.id.tvSelectedDates));

        a.findViewById(R.id.btnSelectDates).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(start.getTimeInMillis(), data.getLongExtra("startingAt", -1));
        // Feeding the result back makes main store the start and the days, and then move the order
        // to step 2.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(start.getTimeInMillis(), main.startingAt.getTimeInMillis());
        assertEquals("monday 9:00, friday 14:30", days(main.recurrences));
        Flow.until(() -> main.orderController.stepMode == 2);
    }

    @Test
    public void reopenedFromTheOrderItShowsTheEarlierChoice() {
        MainActivity main = loggedInMain();
        Calendar start = inDays(3, 8, 30);
        // The earlier choice has only a start, so the screen reopens as a one-shot choice with the
        // recurrence part hidden.
        CleaningHoursActivity a = reopen(main, new Intent().putExtra("startingAt", start.getTimeInMillis()));
        assertEquals(str(R.string.oneshot_started_at), text(a, R.id.tvTitleStartingAt));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llRecurrenceExtra).getVisibility());
        assertTrue(text(a, R.id.tvStartingAt).endsWith(" - 08:30"));

        // A Recurrence shaped like one the screen returns, with time holding the displayed form
        // "7h45".
        Recurrence tuesday = new Recurrence();
        tuesday.setDay("tuesday");
        tuesday.setStartAt("7:45");
        tuesday.time = "7h45";
        String json = new com.google.gson.Gson().toJson(java.util.Collections.singletonList(tuesday));
        CleaningHoursActivity b = reopen(main, new Intent().putExtra("startingAt", start.getTimeInMillis()).putExtra("recurrences", json));
        assertEquals(str(R.string.recurrent_started_at), text(b, R.id.tvTitleStartingAt));
        assertEquals(View.VISIBLE, b.findViewById(R.id.llRecurrenceExtra).getVisibility());
        assertEquals(str(R.string.days_selected_1), text(b, R.id.tvSelectedDatesTitle));
        assertEquals("Mardi | 7h45", text(b, R.id.tvSelectedDates));
        assertEquals("7h45", ((TextView) b.findViewById(R.id.rTue).findViewById(R.id.tvHours)).getText().toString());
        b.findViewById(R.id.btnSelectDates).performClick();
        assertEquals(start.getTimeInMillis(), shadowOf(b).getResultIntent().getLongExtra("startingAt", -1));
        // Closing without changes returns the same JSON string that came in.
        assertEquals(json, shadowOf(b).getResultIntent().getStringExtra("recurrences"));
    }

    @Test
    public void aStartLessThanAnHourAheadIsRefused() {
        // Thirty minutes ahead falls inside the one-hour minimum.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        // Reopened with a start chosen earlier that is now within the hour.
        CleaningHoursActivity a = open(new Intent().putExtra("startingAt", soon.getTimeInMillis()));
        assertEquals(str(R.string.old_date), snackbar(a));
        // The refused start is not shown, and closing is blocked with no result set.
        assertEquals("", text(a, R.id.tvStartingAt));
        a.findViewById(R.id.btnSelectDates).performClick();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());

        Calendar later = inDays(1, 10, 0);
        pickStart(a, later);
        // Picking a too-early start after a valid one shows the snackbar but keeps 10:00.
        pickStart(a, soon);
        assertEquals(str(R.string.old_date), snackbar(a));
        assertTrue(text(a, R.id.tvStartingAt).endsWith(" - 10:00"));
        a.findViewById(R.id.btnSelectDates).performClick();
        assertTrue(a.isFinishing());
        assertEquals(later.getTimeInMillis(), shadowOf(a).getResultIntent().getLongExtra("startingAt", -1));
        // A one-shot choice returns no "recurrences" extra at all.
        assertFalse(shadowOf(a).getResultIntent().hasExtra("recurrences"));
    }

    @Test
    public void daysAreNeededWhenRecurrentAndFiveAtMost() {
        // An empty intent gives a screen with no start and no days.
        CleaningHoursActivity a = open(new Intent());
        a.findViewById(R.id.llRecurrence).performClick();
        // Recurrent mode with no days cannot be closed.
        a.findViewById(R.id.btnSelectDates).performClick();
        assertEquals(str(R.string.no_selected_days), snackbar(a));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.tvGoSelectDates).performClick();
        pickDay(a, R.id.rMon, 9, 0);
        // Picking Monday again replaces its hour, so after Friday there are five days: Monday,
        // Tuesday, Wednesday, Thursday and Friday.
        pickDay(a, R.id.rMon, 10, 0);
        pickDay(a, R.id.rTue, 9, 0);
        pickDay(a, R.id.rWed, 9, 5);
        pickDay(a, R.id.rThu, 9, 0);
        pickDay(a, R.id.rFri, 9, 0);
        // A sixth day is refused.
        refused(a, R.id.rSat);

        clearDay(a, R.id.rMon);
        // Clearing Monday and the never-picked Sunday brings the count to four. Picking Monday
        // brings it back to five, so Saturday is refused again.
        clearDay(a, R.id.rSun);
        pickDay(a, R.id.rMon, 8, 0);
        refused(a, R.id.rSat);
        clearDay(a, R.id.rMon);
        // With Monday cleared, Saturday fits as the fifth day.
        pickDay(a, R.id.rSat, 11, 0);

        a.findViewById(R.id.btnSelectRecurrences).performClick();
        assertEquals(str(R.string.days_selected_5), text(a, R.id.tvSelectedDatesTitle));
        // Days are listed in weekday order, and 9:05 shows as "9h05".
        assertEquals("Mardi | 9h, Mercredi | 9h05, Jeudi | 9h, Vendredi | 9h, Samedi | 11h", text(a, R.id.tvSelectedDates));
        a.findViewById(R.id.btnSelectDates).performClick();
        assertTrue(a.isFinishing());
        // The activity's own recurrenceListType lets Gson decode the list as Recurrence objects.
        List<Recurrence> back = new com.google.gson.Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra("recurrences"), a.recurrenceListType);
        assertEquals("tuesday 9:00, wednesday 9:05, thursday 9:00, friday 9:00, saturday 11:00", days(back));
    }

    /** Logs in as the seed's customer, then opens the order screen as LoginActivity does. */
    private static MainActivity loggedInMain() {
        // Waits for the selected address, then picks cleaning-spinner index 2, so the hours screen
        // can be launched from the map.
        MainActivity main = Flow.main("claire.martin@example.com", "Menage2024").get();
        Flow.until(() -> main.selectedAddress != null);
        main.cleaningSpinner.setSelection(2);
        Flow.idle();
        return main;
    }

    /** Hands an earlier choice to the order screen, waits for its price, then goes back to the hours. */
    private static CleaningHoursActivity reopen(MainActivity main, Intent choice) {
        // Launches the hours screen, answers it with the earlier choice, and waits for step 2.
        // Pressing back then relaunches the screen for request 1111 with that choice attached.
        main.mapController.launchCleaningHours();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, choice);
        Flow.until(() -> main.orderController.stepMode == 2);
        main.onBackPressed();
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1111, again.requestCode);
        return Robolectric.buildActivity(CleaningHoursActivity.class, again.intent).setup().get();
    }

    private static CleaningHoursActivity open(Intent extras) {
        // The intent names CleaningHoursActivity explicitly and carries only the given extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleaningHoursActivity.class).putExtras(extras);
        CleaningHoursActivity a = Robolectric.buildActivity(CleaningHoursActivity.class, intent).setup().get();
        Flow.idle();
        return a;
    }

    private static Calendar inDays(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed because the pickers set only date, hour and minute,
        // and the tests compare exact milliseconds.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void pickStart(CleaningHoursActivity a, Calendar c) {
        // The start dialog switches between its date picker and its time picker through tvShowDate
        // and tvShowTime. Both are set before date_time_set confirms and closes the dialog.
        a.findViewById(R.id.tvStartingAt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tvShowDate).performClick();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.tvShowTime).performClick();
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(c.get(Calendar.MINUTE));
        d.findViewById(R.id.date_time_set).performClick();
        Flow.idle();
        assertFalse(d.isShowing());
    }

    private static Dialog dayDialog(CleaningHoursActivity a, int row) {
        // Tapping a day row opens that day's time dialog, which this returns still showing.
        a.findViewById(row).performClick();
        Flow.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void pickDay(CleaningHoursActivity a, int row, int hour, int minute) {
        Dialog d = dayDialog(a, row);
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
        d.findViewById(R.id.time_set).performClick();
        Flow.idle();
    }

    private static void clearDay(CleaningHoursActivity a, int row) {
        // time_clear empties the row's hours text, which marks the day as unselected.
        dayDialog(a, row).findViewById(R.id.time_clear).performClick();
        Flow.idle();
        assertEquals("", ((TextView) a.findViewById(row).findViewById(R.id.tvHours)).getText().toString());
    }

    private static void refused(CleaningHoursActivity a, int row) {
        // A refused day opens no new dialog. The latest dialog stays the earlier one, already
        // closed.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(row).performClick();
        Flow.idle();
        assertTrue(ShadowDialog.getLatestDialog() == before && !before.isShowing());
        assertEquals(str(R.string.cant_select_more_than_5), snackbar(a));
    }

    private static String days(List<Recurrence> list) {
        StringBuilder sb = new StringBuilder();
        // Joins entries with ", " and skips the separator before the first one, giving for example
        // "monday 9:00, friday 14:30".
        for (Recurrence r : list) sb.append(sb.length() > 0 ? ", " : "").append(r.getDay()).append(' ').append(r.getStartAt());
        return sb.toString();
    }
}

/*
 * Robolectric tests of ordering from MainActivity's map against the server that Flow.server()
 * prepares. A test picks an address and hours through the spinners, then clicks the marker's info
 * window. For a cleaning, this starts CleaningHoursActivity for request 1111, whose result
 * returnHours supplies. acceptMissionContainer then shows the price and the card, and
 * btnContinueOrder creates the mission while orderController's ProgressDialogFragment reports the
 * outcome. For an SOS, the switch button selects SOS mode, and the countdown dialog locks the
 * screen through AppPreferences. stored and status read mission 113, the id these tests expect for
 * the new mission, back through ApiRequests.getMission, so the assertions check what the server
 * holds, not only the screen.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.menu.MissionsActivity;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.prefs.AppPreferences;

import static fr.elrilor.kliner.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job "order": a cleaning or an SOS ordered from the map of MainActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a fresh Flow.server().
        Flow.server();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void ordersOneShotCleaning() throws Exception {
        MainActivity main = openMain();
        // Spinner indices, not hours: cleaning index 2 gives 2 h and ironing index 1 gives 1 h 30,
        // as the labels below show.
        chooseHours(main, 2, 1);
        infoWindow(main).performClick();
        Calendar start = start();
        returnHours(main, start);
        // 2 h plus 1.5 h is 3.5 h, at 25 € an hour 87.50 €. This matches 1.5 h giving 37.50 € and
        // 3 h giving "75 €" in the other tests.
        assertEquals("87.50 €", text(main, R.id.tvMaxPrice));
        assertEquals("2 h de ménage", text(main, R.id.tvHoursCleaning));
        assertEquals("1 h 30 de repassage", text(main, R.id.tvHoursIroning));
        assertEquals("Carte perso", text(main, R.id.tvNameCard));
        assertEquals(View.GONE, main.findViewById(R.id.ivRecurrent).getVisibility());
        main.findViewById(R.id.btnContinueOrder).performClick();
        ProgressDialogFragment dialog = dialog(main);
        assertEquals(main.getString(R.string.mission_is_created_title), dialog.titleView.getText().toString());
        dialog.actionButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MissionsActivity.class.getName(), next.getComponent().getClassName());
        // missions_type 0 opens the missions list for this order.
        assertEquals(0, next.getIntExtra("missions_type", -1));

        JSONObject m = stored(113);
        assertEquals("clean new", m.getString("type") + " " + m.getString("status"));
        assertEquals(2.0, m.getDouble("cleaning_hours_count"), 0);
        assertEquals(1.5, m.getDouble("ironing_hours_count"), 0);
        // The stored date carries no milliseconds, which is why start() zeroes them before this
        // exact comparison.
        assertEquals(start.getTimeInMillis(), millis(m.getString("intervention_date")));
        assertFalse(m.getBoolean("recurrent"));
        assertEquals(1, m.getJSONObject("address").getInt("id"));
        assertEquals(1, m.getJSONObject("credit_card").getInt("id"));
    }

    @Test
    public void ordersWeeklyCleaningWithTheSecondCard() throws Exception {
        MainActivity main = openMain();
        chooseHours(main, 1, 0);
        infoWindow(main).performClick();
        Calendar start = start();
        returnHours(main, start, day("tuesday", "9:00"), day("friday", "14:30"));
        assertEquals("37.50 €", text(main, R.id.tvMaxPrice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivRecurrent).getVisibility());
        main.findViewById(R.id.ivPriceHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(R.string.info_msg_order), ((TextView) ((ViewGroup) help.findViewById(R.id.cardsLL)).getChildAt(0)).getText().toString());
        help.dismiss();
        main.findViewById(R.id.llChangeCard).performClick();
        Dialog cards = ShadowDialog.getLatestDialog();
        // The card rows are tagged with their card id, so tag 2 selects "Carte pro" ending in
        // 4444, and the dialog closes.
        cards.findViewById(R.id.cardsLL).findViewWithTag(2).performClick();
        assertFalse(cards.isShowing());
        assertEquals("Carte pro", text(main, R.id.tvNameCard));
        assertEquals("**** 4444", text(main, R.id.tvNumberCard));
        main.findViewById(R.id.btnContinueOrder).performClick();
        assertEquals(main.getString(R.string.mission_is_created_title), dialog(main).titleView.getText().toString());

        JSONObject m = stored(113);
        assertTrue(m.getBoolean("recurrent") && m.getBoolean("first_appointment"));
        assertEquals(start.getTimeInMillis(), millis(m.getString("first_appointment_at")));
        assertEquals(1.5, m.getDouble("cleaning_hours_count"), 0);
        assertEquals(0, m.getDouble("ironing_hours_count"), 0);
        assertEquals(2, m.getJSONObject("credit_card").getInt("id"));
        // The "9:00" start from returnHours is stored as "09:00:00", inside the parent's
        // recurrences.
        assertEquals("[{\"day\":\"tuesday\",\"start_at\":\"09:00:00\"},{\"day\":\"friday\",\"start_at\":\"14:30:00\"}]",
                m.getJSONObject("parent").getJSONArray("recurrences").toString());
    }

    @Test
    public void ordersSos() throws Exception {
        MainActivity main = openMain();
        ProgressDialogFragment dialog = orderSos(main);
        assertEquals(main.getString(R.string.mission_sos_waiting_msg_title), dialog.titleView.getText().toString());
        // While the SOS waits, the lock flag is set, and back does not finish the activity.
        assertTrue(AppPreferences.isLockViewToSosDialog());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        JSONObject m = stored(113);
        assertEquals("sos new 59.9", m.getString("type") + " " + m.getString("status") + " " + m.getDouble("price"));
        assertEquals(1, m.getJSONObject("address").getInt("id"));
        assertEquals(1, m.getJSONObject("credit_card").getInt("id"));
        // The new SOS is the sixth mission in progress. After a cancel,
        // holdingThreeSecondsCancelsTheSosEvenAfterARestart finds five.
        assertEquals(113, (int) Application.getInstance().getMissionInProgress().get(5).getId());
    }

    @Test
    public void picksAddressBySearchSavedListCancelAndFallback() {
        MainActivity main = openMain();
        // With nothing picked, the map starts on saved address 1.
        assertEquals(1, main.selectedAddress.id);
        assertEquals(48.8556, main.marker.getPosition().latitude, 0);
        assertEquals("10 Rue de Rivoli , 75004 , Paris", main.addressSearch.getText().toString());

        main.findViewById(R.id.iconSearch).performClick();
        assertEquals(View.VISIBLE, main.addressContainer.getVisibility());
        Flow.pickPlace(main.addressSearch, "Tour Eiffel");
        assertEquals(1, main.adapter.getCount());
        View row = main.adapter.getView(0, null, main.addressLayout);
        assertEquals("Tour Eiffel", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("5 Avenue Anatole France, Paris, France", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // A searched place that is not a saved address gets id -1. Applying it moves the marker
        // and clears focus from the search field.
        Flow.until(() -> main.selectedAddress.id == -1);
        assertEquals("5 Avenue Anatole France , 75007 , Paris", main.addressSearch.getText().toString());
        assertEquals(48.8584, main.marker.getPosition().latitude, 0);
        assertEquals(2.2945, main.marker.getPosition().longitude, 0);
        assertFalse(main.addressSearch.hasFocus());

        main.findViewById(R.id.iconSearch).performClick();
        ((ViewGroup) main.addressLayout.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(2, main.selectedAddress.id);
        assertEquals(48.8355, main.marker.getPosition().latitude, 0);

        main.findViewById(R.id.iconSearch).performClick();
        // Cancel empties both the selection and the search text.
        main.findViewById(R.id.iconCancel).performClick();
        assertNull(main.selectedAddress);
        assertEquals("", main.addressSearch.getText().toString());
        main.findViewById(R.id.iconBack).performClick();
        // Back falls back to address 1, not to address 2 picked just before.
        assertEquals(1, main.selectedAddress.id);
        assertEquals(48.8556, main.marker.getPosition().latitude, 0);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void infoWindowChecksHoursAndAddress() throws Exception {
        MainActivity main = openMain();
        // With no hours chosen, nothing is started, and only the snackbar answers.
        infoWindow(main).performClick();
        assertTrue(Flow.snackbars(main).contains(main.getString(R.string.select_hours)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // An address without a city is refused before any area check.
        main.selectedAddress.city = null;
        infoWindow(main).performClick();
        assertTrue(Flow.snackbars(main).contains(main.getString(R.string.not_valid_address)));

        pickPlace(main, "Vieux-Port");
        chooseHours(main, 1, 1);
        infoWindow(main).performClick();
        // The area answer comes later, so the test waits for the snackbar.
        Flow.until(() -> Flow.snackbars(main).contains(main.getString(R.string.not_in_the_area)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        pickPlace(main, "Tour Eiffel");
        infoWindow(main).performClick();
        // Clicking the info window gives the searched Tour Eiffel place a real id in place of -1.
        // The order must use that id, as the last assertion checks.
        Flow.until(() -> main.selectedAddress.id != -1);
        int checked = main.selectedAddress.id;
        returnHours(main, start());
        // Indices 1 and 1 give 1.5 h plus 1.5 h, so 3 h at 25 € is "75 €", shown without decimals.
        assertEquals("75 €", text(main, R.id.tvMaxPrice));
        main.findViewById(R.id.btnContinueOrder).performClick();
        dialog(main);
        assertEquals(checked, stored(113).getJSONObject("address").getInt("id"));
    }

    @Test
    public void areaGivesRecommendedHoursInHalfHoursFromOneHour() {
        MainActivity main = openMain();
        EditText area = main.findViewById(R.id.etRequestedArea);
        // The pairs fit area divided by 20, rounded up to the half hour: 45 gives 2.25, shown as
        // "2 h 30", and 55 gives 2.75, shown as "3 h". An empty area shows nothing.
        String[][] cases = {{"20", "1 h"}, {"40", "2 h"}, {"45", "2 h 30"}, {"55", "3 h"}, {"", ""}};
        for (String[] c : cases) {
            area.setText(c[0]);
            assertEquals(c[1], text(main, R.id.tvRecommendedHours).replace("Durée conseillée : ", ""));
        }
    }

    @Test
    public void continueWithoutCardAsksForOne() {
        MainActivity main = openMain();
        // Removing every card leaves the card line asking for one.
        Application.getInstance().getCards().clear();
        main.findViewById(R.id.tvSos).performClick();
        // Tapping the SOS label turns the switch on, with its "on" image.
        assertTrue(main.switchButton.isChecked() && main.switchButton.getDrawable() == main.switchButton.getImgOn());
        infoWindow(main).performClick();
        Flow.until(() -> main.acceptMissionContainer.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.select_card), text(main, R.id.tvNameCard));
        main.findViewById(R.id.btnContinueOrder).performClick();
        assertTrue(Flow.snackbars(main).contains(main.getString(R.string.select_card)));
        Flow.idle();
        assertEquals(View.VISIBLE, main.acceptMissionContainer.getVisibility());
        // A 404 for mission 113 shows that no mission was created.
        assertEquals(404, status(113));
    }

    @Test
    public void backFromCardStepReopensHoursWithThePreviousChoice() {
        MainActivity main = openMain();
        chooseHours(main, 2, 1);
        infoWindow(main).performClick();
        Calendar start = start();
        returnHours(main, start, day("monday", "8:00"));
        // Back from the card step reopens the hours screen for 1111, passing the earlier start and
        // days.
        main.onBackPressed();
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CleaningHoursActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(1111, again.requestCode);
        assertEquals(start.getTimeInMillis(), again.intent.getLongExtra("startingAt", -1));
        assertTrue(again.intent.getStringExtra("recurrences").contains("monday"));
        assertEquals(View.VISIBLE, main.modeContainer.getVisibility());
        Flow.idle();
        // The hours survive while the hours screen is open again.
        assertEquals(2.0, main.cleaningHours, 0);
        assertEquals(1.5, main.ironingHours, 0);
        // Cancelling it resets the cleaning hours to 0 and clears the start.
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        Flow.idle();
        assertEquals(0, main.cleaningHours, 0);
        assertNull(main.startingAt);
    }

    @Test
    public void refusedCleaningShowsNotCreated() {
        MainActivity main = openMain();
        chooseHours(main, 1, 0);
        infoWindow(main).performClick();
        returnHours(main, start());
        Response[] deleted = {null};
        // Deleting the selected card through the app's own request makes the order fail on the
        // server.
        ApiRequests.deleteCard(main.selectedCard, main, capture(deleted), false);
        Flow.until(() -> deleted[0] != null);
        main.findViewById(R.id.btnContinueOrder).performClick();
        ProgressDialogFragment dialog = dialog(main);
        assertEquals(main.getString(R.string.mission_is_not_created_title), dialog.titleView.getText().toString());
        // The dialog's action button closes the dialog frame, and no mission 113 exists.
        dialog.actionButton.performClick();
        Flow.idle();
        assertEquals(View.GONE, main.findViewById(R.id.dialogFrame).getVisibility());
        assertEquals(404, status(113));
    }

    @Test
    public void holdingThreeSecondsCancelsTheSosEvenAfterARestart() throws Exception {
        MainActivity first = openMain();
        orderSos(first);
        // The screen stays locked to the countdown: a new MainActivity shows it again.
        MainActivity main = Flow.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ProgressDialogFragment dialog = dialog(main);
        // The first hold is released before 3 s pass, so the SOS stays "new".
        dialog.actionButton.setPressed(true);
        dialog.actionButton.performLongClick();
        dialog.actionButton.setPressed(false);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("new", stored(113).getString("status"));
        dialog.actionButton.setPressed(true);
        dialog.actionButton.performLongClick();
        // Held for 3.1 s, past the 3 s the test name gives, the SOS is cancelled, the lock is
        // cleared, and the mission list is back to five.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Flow.until(() -> !AppPreferences.isLockViewToSosDialog());
        assertEquals(View.GONE, main.findViewById(R.id.dialogFrame).getVisibility());
        assertEquals(5, Application.getInstance().getMissionInProgress().size());
        assertEquals("canceled", stored(113).getString("status"));
    }

    @Test
    public void sosCountdownEndShowsNotCreated() throws Exception {
        MainActivity main = openMain();
        ProgressDialogFragment dialog = orderSos(main);
        // 121 s runs past the countdown, after which the mission is stored as "no_answer".
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        Flow.until(() -> !AppPreferences.isLockViewToSosDialog());
        assertEquals(main.getString(R.string.mission_is_not_created_title), dialog.titleView.getText().toString());
        assertEquals("no_answer", stored(113).getString("status"));
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity openMain() {
        return Flow.main("claire.martin@example.com", "Menage2024").get();
    }

    private static ApiCallback capture(Response[] into) {
        // Stores the response in into[0] on success. An error or a lost connection fails the test
        // at once, not only after a timeout.
        return new ApiCallback() {
            public void onStart() { }
            public void onSuccess(Response r) { into[0] = r; }
            public void onError(String m, Response r) { throw new AssertionError(m + (r == null ? "" : " " + r.body)); }
            public void onNoConnection() { throw new AssertionError("no connection"); }
        };
    }

    /** The mission as the stub holds it, read through the app's own request. */
    private static JSONObject stored(int id) {
        // A one-element array lets the anonymous callback hand its result back. Flow.until waits
        // until it arrives.
        Response[] r = {null};
        ApiRequests.getMission(id, RuntimeEnvironment.getApplication(), capture(r), false);
        Flow.until(() -> r[0] != null);
        try {
            return new JSONObject(r[0].body);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The HTTP status of the stub's answer for this mission. */
    private static int status(int id) {
        // Both branches record the status code, so a 404 comes back as a value, not as a failure.
        // The loop waits while it is still 0.
        final int[] status = {0};
        ApiRequests.getMission(id, RuntimeEnvironment.getApplication(), new ApiCallback() {
            public void onStart() { }
            public void onSuccess(Response r) { status[0] = r.statusCode; }
            public void onError(String m, Response r) { status[0] = r.statusCode; }
            public void onNoConnection() { }
        }, false);
        Flow.until(() -> status[0] != 0);
        return status[0];
    }

    private static long millis(String date) throws Exception {
        // Z in the pattern accepts an offset such as +0100, and the parse yields milliseconds
        // since the epoch.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date).getTime();
    }

    private static Calendar start() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        // Two days ahead, keeping the current time of day; milliseconds are zeroed to match the
        // stored date.
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    private static Recurrence day(String day, String at) {
        Recurrence r = new Recurrence();
        r.setDay(day);
        r.setStartAt(at);
        return r;
    }

    private static void chooseHours(MainActivity main, int cleaning, int ironing) {
        // Opens the recommended-hours panel only when it is hidden, because the link toggles it.
        if (main.recommendedHoursLayout.getVisibility() != View.VISIBLE) main.findViewById(R.id.llRecommendedHoursLink).performClick();
        assertEquals(View.VISIBLE, main.recommendedHoursLayout.getVisibility());
        ((EditText) main.findViewById(R.id.etRequestedArea)).setText("45");
        assertEquals("Durée conseillée : 2 h 30", text(main, R.id.tvRecommendedHours));
        main.cleaningSpinner.setSelection(cleaning);
        main.ironingSpinner.setSelection(ironing);
        Flow.idle();
    }

    /** CleaningHoursActivity, started by the app for request 1111, returns its result as it builds it. */
    private static void returnHours(MainActivity main, Calendar start, Recurrence... days) {
        // The info window click may start the hours screen later, so the test waits for the start
        // before reading it.
        Flow.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult hours = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CleaningHoursActivity.class.getName(), hours.intent.getComponent().getClassName());
        assertEquals(1111, hours.requestCode);
        Intent data = new Intent();
        data.putExtra("startingAt", start.getTimeInMillis());
        // The "recurrences" extra is added only when days are given, as the hours screen does for
        // a one-shot choice.
        if (days.length > 0) data.putExtra("recurrences", new Gson().toJson(new ArrayList<>(Arrays.asList(days))));
        shadowOf(main).receiveResult(hours.intent, Activity.RESULT_OK, data);
        Flow.until(() -> main.acceptMissionContainer.getVisibility() == View.VISIBLE);
    }

    private static ProgressDialogFragment orderSos(MainActivity main) {
        // The switch puts main into SOS mode, which changes the title and the info window.
        main.switchButton.performClick();
        assertEquals(main.getString(R.string.title_sos), text(main, R.id.tvTitle));
        infoWindow(main).performClick();
        Flow.until(() -> main.acceptMissionContainer.getVisibility() == View.VISIBLE);
        assertEquals("59.90 €", text(main, R.id.tvMaxPrice));
        // Only the SOS path shows the cancel-charge notice under the 59.90 € price.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvCancelCharge).getVisibility());
        assertEquals(main.getString(R.string.cancel_charge_msg), text(main, R.id.tvCancelCharge));
        main.findViewById(R.id.btnContinueOrder).performClick();
        return dialog(main);
    }

    private static void pickPlace(MainActivity main, String query) {
        main.findViewById(R.id.iconSearch).performClick();
        Flow.pickPlace(main.addressSearch, query);
        // Focus leaves the search field once the place is applied, so waiting on it waits for the
        // pick.
        Flow.until(() -> !main.addressSearch.hasFocus());
    }

    /** The marker's info window, as the map shows it. */
    private static View infoWindow(MainActivity main) {
        View map = main.mapController.mapFragment.getView();
        // Mode 1 shows the cleaning text; any other mode shows the SOS text. The parent holds the
        // click listener that is clicked.
        View text = map.findViewById(main.mode == 1 ? R.id.tvCleanInfo : R.id.tvSosInfo);
        assertEquals(View.VISIBLE, text.getVisibility());
        return (View) text.getParent();
    }

    private static ProgressDialogFragment dialog(MainActivity main) {
        // The dialog fragment and its title view are created later, so both are awaited before the
        // frame is checked.
        Flow.until(() -> main.orderController.progressDialog != null
                && main.orderController.progressDialog.titleView != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialogFrame).getVisibility());
        return main.orderController.progressDialog;
    }
}

/*
 * Tests MissionDetailActivity under Robolectric against the Flow server, with the same customer
 * logged in before each test. open builds the intent with the MISSION_ID and TYPE extras, and
 * started waits until the screen either finishes or has bound the server's copy of the mission in
 * place of the cached one. Assertions therefore read server data. hold fakes a long press, with
 * frames paused and looper time stepped, and fetch and status read a mission back through
 * ApiRequests to check what the server recorded. The tests cover each TYPE value used (1 to 4),
 * the path in from the missions list, and refusals from the server.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.missions.MissionViewHolder;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.prefs.AppPreferences;

import static fr.elrilor.kliner.Flow.shows;
import static fr.elrilor.kliner.Flow.str;
import static fr.elrilor.kliner.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionDetailJobTest {

    @Before
    public void setUp() {
        Flow.server();
        // Login fills Application's cached missions, which findMission in serverAnswered compares
        // with the bound mission.
        Flow.login("claire.martin@example.com", "Menage2024");
    }

    /** Opens the detail screen with the intent MainPresenter.openMissionDetail builds, once the server answered. */
    private static MissionDetailActivity open(int id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionDetailActivity.class);
        intent.putExtra("MISSION_ID", id);
        intent.putExtra("TYPE", type);
        return started(intent);
    }

    private static MissionDetailActivity started(Intent intent) {
        // The check also guards intents taken from other screens, such as the list's
        // startActivityForResult, so that they target this activity.
        assertEquals(MissionDetailActivity.class.getName(), intent.getComponent().getClassName());
        MissionDetailActivity a = Robolectric.buildActivity(MissionDetailActivity.class, intent).setup().get();
        // isFinishing is part of the wait because unknown or mismatched missions close the screen,
        // and no server mission is ever bound then.
        Flow.until(() -> a.isFinishing() || serverAnswered(a));
        return a;
    }

    /** The load request runs in an AsyncTask; its reply replaces the cached mission bound at start. */
    private static boolean serverAnswered(MissionDetailActivity a) {
        // The comparison is by reference, not by equals: the parsed reply is a new object, so a
        // different reference marks its arrival. If the mission is not cached, findMission's
        // result differs from any bound mission, and the first binding counts.
        return a.binding.getMission() != null
                && a.binding.getMission() != a.findMission(a.getIntent().getIntExtra("MISSION_ID", -1));
    }

    /** Lets ms pass on the main looper in small steps, so paused frames come one by one. */
    private static void idleFor(long ms) {
        // Steps are 10 ms, and a value that is not a multiple of 10 rounds up: for 2005, t runs
        // from 0 to 2000, which is 201 steps, or 2010 ms.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Presses the reject button as a finger would, for ms milliseconds, frames coming at their real pace. */
    private static void hold(View button, long ms) {
        // With the choreographer paused, frames advance only as idleFor moves the looper clock, so
        // anything the press animates sees each 10 ms step in turn.
        ShadowChoreographer.setPaused(true);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time t and the point (5, 5) inside the button, so together
        // they form one gesture lasting ms.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(ms);
        long u = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, 5, 5, 0));
        // The extra 100 ms lets the release handling run before normal frame delivery is restored.
        idleFor(100);
        ShadowChoreographer.setPaused(false);
    }

    /** The mission as the server now gives it to the app. */
    private static Mission fetch(Activity context, int id) {
        // A one-element array lets the anonymous callback store the result, because captured
        // locals must be effectively final.
        final Mission[] mission = {null};
        ApiRequests.getMission(id, context, new DefaultCallback(context) {
            @Override public void onSuccess(Response r) {
                try {
                    mission[0] = JsonCodec.parseMission(r);
                } catch (java.io.IOException e) {
                    // A parse failure becomes an AssertionError thrown inside the callback, rather
                    // than a null that would leave the wait below spinning.
                    throw new AssertionError(e);
                }
            }
        }, false);
        Flow.until(() -> mission[0] != null);
        return mission[0];
    }

    private static String status(Activity context, int id) {
        return fetch(context, id).getStatus();
    }

    private static int drawable(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void assignedMissionFromTheListShowsItsDetailsCallsAndCancelsAfterAThreeSecondHold() {
        // missions_type 0 opens the list whose missions come from getMissionInProgress, which is
        // searched below.
        MissionsActivity list = Robolectric.buildActivity(MissionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MissionsActivity.class).putExtra("missions_type", 0)).setup().get();
        Flow.until(() -> list.adapter != null);
        Flow.idle();
        RecyclerView recycler = list.findViewById(R.id.missionsRecycler);
        List<Mission> missions = Application.getInstance().getMissionInProgress();
        int position = 0;
        while (missions.get(position).getId() != 102) position++;
        // Off-screen rows have no view holder, and findViewHolderForAdapterPosition would return
        // null, so the list scrolls and settles first.
        recycler.scrollToPosition(position);
        Flow.idle();
        MissionViewHolder row = (MissionViewHolder) recycler.findViewHolderForAdapterPosition(position);
        row.mapView.performClick();
        // The map click starts the detail screen for a result, and that intent is launched here
        // with the activity's real extras.
        MissionDetailActivity a = started(shadowOf(list).getNextStartedActivityForResult().intent);

        assertEquals(str(R.string.title_mission_accepted), text(a, R.id.tvTitle));
        assertEquals(str(R.string.will_be_at), a.binding.tvTimeLeftLabel.getText().toString());
        // The pattern HH'h'mm gives, for example, "14h05"; the expected value is built from the
        // bound mission, so it follows whatever time the server sent.
        assertEquals(new SimpleDateFormat("HH'h'mm").format(a.binding.getMission().getExpectedArrivalAt()),
                a.binding.tvTimeLeft.getText().toString());
        assertEquals("Sophie", a.binding.tvArtisanName.getText().toString());
        assertEquals("4.5 / 5", a.binding.tvArtisanRating.getText().toString());
        assertEquals("**** 4444", a.binding.tvCardNumber.getText().toString());
        assertEquals("Carte pro", a.binding.tvCardName.getText().toString());
        assertTrue(a.binding.tvAddress.getText().toString().endsWith("92100 Boulogne-Billancourt"));
        assertEquals("75 €", a.binding.tvFinalPrice.getText().toString());
        assertEquals("3 h de ménage", a.binding.tvHoursCleaning.getText().toString());
        assertEquals(str(R.string.no_ironing_hours), a.binding.tvHoursIroning.getText().toString());

        // For this assigned mission the button dials the artisan's number instead of continuing an
        // order.
        a.binding.btnContinueOrder.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0611223344", dial.getDataString());

        // A 2000 ms press is below the three seconds the test name states, so after 3000 ms more
        // the screen is still open and the server still says "assigned".
        hold(a.binding.btnProgress, 2000);
        idleFor(3000);
        assertFalse(a.isFinishing());
        assertEquals("assigned", status(a, 102));

        // A 4000 ms press passes the threshold: the mission is canceled, and the screen finishes
        // with RESULT_OK and SHOULD_REFRESH, so the list can reload.
        hold(a.binding.btnProgress, 4000);
        Flow.until(a::isFinishing);
        assertEquals("canceled", status(a, 102));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("SHOULD_REFRESH", false));
    }

    @Test
    public void ongoingMissionsShowTheWaitTheArtisanAtWorkOrTheRecurrences() {
        // With type 1 and no artisan yet, the screen shows the waiting message and hides the call
        // button; 2 h 30 of cleaning shows as 87.50 €.
        MissionDetailActivity waiting = open(101, 1);
        assertEquals(str(R.string.title_mission_new), text(waiting, R.id.tvTitle));
        assertTrue(shows(waiting.getWindow().getDecorView(), str(R.string.no_artisan_msg)));
        assertEquals(View.GONE, waiting.binding.btnContinueOrder.getVisibility());
        assertEquals("2 h 30 de ménage", waiting.binding.tvHoursCleaning.getText().toString());
        assertEquals("87.50 €", waiting.binding.tvFinalPrice.getText().toString());

        MissionDetailActivity working = open(104, 1);
        assertEquals(str(R.string.title_mission_working), text(working, R.id.tvTitle));
        assertEquals(str(R.string.present), working.binding.tvTimeLeft.getText().toString());
        assertEquals(View.GONE, working.binding.tvCancelCharge.getVisibility());
        assertEquals(str(R.string.need_help), working.binding.btnProgress.getText().toString());
        working.binding.btnProgress.performClick();
        // Asking for help opens WebActivity with missions_type 2.
        assertEquals(2, next(working, WebActivity.class).getIntExtra("missions_type", -1));

        MissionDetailActivity recurrent = open(111, 1);
        Mission m = recurrent.binding.getMission();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy à HH'h'mm").format(m.getExpectedArrivalAt()),
                recurrent.binding.tvTimeLeft.getText().toString());
        assertEquals(View.VISIBLE, recurrent.binding.ivRecurrent.getVisibility());
        recurrent.binding.ivRecurrent.performClick();
        assertEquals(str(R.string.details_recurrences_title), text(recurrent, R.id.tvTitle));
        assertTrue(recurrent.binding.llSelectRecurrences.isShown());
        String[] hours = new String[7];
        // recurrenceRows must hold at least seven rows; in the recurrent fixture only indexes 1
        // and 4 carry hours.
        for (int i = 0; i < 7; i++) hours[i] = ((TextView) recurrent.recurrenceRows[i].findViewById(R.id.tvHours)).getText().toString();
        assertEquals(Arrays.asList("", "9h", "", "", "14h30", "", ""), Arrays.asList(hours));
        // Confirming hides the recurrence picker and puts back the accepted-mission title.
        recurrent.binding.btnSelectRecurrences.performClick();
        assertEquals(View.GONE, recurrent.binding.llSelectRecurrences.getVisibility());
        assertEquals(str(R.string.title_mission_accepted), text(recurrent, R.id.tvTitle));
    }

    @Test
    public void finishedMissionsShowTheUsersRateOrWhyTheyEnded() {
        // With type 4, the finished mission shows the user's rate, the end date and the price, and
        // its button leads to WebActivity like the help button.
        MissionDetailActivity closed = open(106, 4);
        assertEquals(str(R.string.title_mission_finished), text(closed, R.id.tvTitle));
        assertEquals(str(R.string.your_note), closed.binding.tvNote.getText().toString());
        assertEquals(R.drawable.small_star, drawable(closed.binding.star5));
        assertEquals(str(R.string.finished_at), closed.binding.tvTimeLeftLabel.getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(closed.binding.getMission().getEndedAt()),
                closed.binding.tvTimeLeft.getText().toString());
        assertTrue(closed.binding.tvFinalPrice.isShown());
        closed.binding.btnContinueOrder.performClick();
        assertEquals(2, next(closed, WebActivity.class).getIntExtra("missions_type", -1));

        MissionDetailActivity canceled = open(109, 4);
        assertEquals(str(R.string.title_mission_canceled), text(canceled, R.id.tvTitle));
        assertTrue(shows(canceled.getWindow().getDecorView(), str(R.string.canceled_msg)));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(canceled.binding.getMission().getCanceledAt()),
                canceled.binding.tvTimeLeft.getText().toString());
        // A canceled mission shows its cancel date and hides the price.
        assertFalse(canceled.binding.tvFinalPrice.isShown());

        MissionDetailActivity unanswered = open(105, 4);
        assertEquals(str(R.string.title_mission_no_answer), text(unanswered, R.id.tvTitle));
        assertTrue(shows(unanswered.getWindow().getDecorView(), str(R.string.no_response_msg)));
        assertEquals(str(R.string.no_rating), unanswered.binding.tvArtisanRating.getText().toString());
    }

    @Test
    public void ratingNeedsAStarThenSendsTheRateAndClearsTheLock() {
        // The lock is set before opening so that the rating screen ignores back, as the check
        // after onBackPressed shows.
        AppPreferences.setLockViewToRate(true);
        MissionDetailActivity a = open(107, 3);
        assertEquals(str(R.string.title_rate_mission), text(a, R.id.tvTitle));
        assertEquals("Karim H.", a.binding.tvNote.getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(a.binding.getMission().getEndedAt()),
                a.binding.tvPrice.getText().toString());
        a.onBackPressed();
        assertFalse(a.isFinishing());

        a.binding.btnContinueOrder.performClick();
        Flow.idle();
        assertTrue(shows(a.getWindow().getDecorView(), str(R.string.err_no_rating)));
        // A rate of -1 on the server shows that nothing was sent while no star was chosen.
        assertEquals(-1, (int) fetch(a, 107).getRate());

        // Tapping the fourth star fills up to it and leaves the fifth empty; that value, 4, is
        // what the server then stores.
        a.binding.star4b.performClick();
        assertEquals(R.drawable.big_filled_star, drawable(a.binding.star4b));
        assertEquals(R.drawable.big_empty_star, drawable(a.binding.star5b));
        a.binding.btnContinueOrder.performClick();
        Flow.until(a::isFinishing);
        // Only a rate the server accepts finishes the screen and clears the lock.
        assertFalse(AppPreferences.isLockViewToRate());
        assertEquals(4, (int) fetch(a, 107).getRate());
    }

    @Test
    public void sosAcceptedShowsTheArrivalAndLeadsToTheCurrentMissions() {
        MissionDetailActivity a = open(103, 2);
        assertEquals(str(R.string.title_sos_accepted), text(a, R.id.tvTitle));
        assertEquals(str(R.string.will_be_in), a.binding.tvTimeLeftLabel.getText().toString());
        assertEquals("Karim", a.binding.tvArtisanName.getText().toString());
        assertEquals(str(R.string.sos_accept_1), a.binding.tvHoursCleaning.getText().toString());
        assertFalse(a.binding.tvAddress.isShown());
        assertFalse(a.binding.btnProgress.isShown());
        a.binding.btnContinueOrder.performClick();
        assertEquals(0, next(a, MissionsActivity.class).getIntExtra("missions_type", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closesForAnUnknownMissionOrAnSosNoLongerAccepted() {
        assertTrue("another customer's mission", open(112, 1).isFinishing());
        // Mission 101 opened as type 2 is not an accepted SOS, so the screen closes.
        assertTrue(open(101, 2).isFinishing());
    }

    @Test
    public void refusalsFromTheServerKeepTheScreenOpenWithAnError() {
        MissionDetailActivity a = open(102, 1);
        // Canceling on the server behind the screen's back, with no callback, makes the cancel
        // that the later hold sends get refused.
        ApiRequests.cancelMission(102, a, null, false);
        Flow.until(() -> "canceled".equals(status(a, 102)));
        hold(a.binding.btnProgress, 4000);
        Flow.until(() -> shows(a.getWindow().getDecorView(), str(R.string.server_error)));
        assertFalse(a.isFinishing());
        // After the refusal, the progress fill on the button is reset to zero width.
        assertEquals(0, a.binding.ivProgressButton.getLayoutParams().width);

        AppPreferences.setLockViewToRate(true);
        // Rating mission 104 is refused by the server, so the screen stays open and the lock
        // remains set.
        MissionDetailActivity rating = open(104, 3);
        rating.binding.star5b.performClick();
        rating.binding.btnContinueOrder.performClick();
        Flow.until(() -> shows(rating.getWindow().getDecorView(), str(R.string.server_error)));
        assertFalse(rating.isFinishing());
        assertTrue(AppPreferences.isLockViewToRate());
    }
}

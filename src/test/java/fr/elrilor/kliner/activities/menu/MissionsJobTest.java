/*
 * Drives the missions list under Robolectric against the test server. Each test logs in through
 * Flow and opens MissionsActivity from MainActivity's drawer or follow button. It then checks the
 * rendered rows, the detail intent a row's map click starts, paging on scroll, and the reload
 * after a detail result. Every helper follows the same order: start or scroll, wait with
 * Flow.until until list.loading is false, then Flow.idle, so assertions run only after the fetch
 * and the layout pass it causes. The fixed counts and ids assume the state setUp establishes
 * before every test.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.missions.MissionViewHolder;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.util.HttpClient;

import static fr.elrilor.kliner.Flow.snackbar;
import static fr.elrilor.kliner.Flow.str;
import static fr.elrilor.kliner.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionsJobTest {

    /**
     * The logged-in MainActivity whose drawer fromDrawer opens; rebuilt for each test in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Called before every test. Later tests add and cancel missions, and the counts asserted
        // elsewhere (5 current, 6 passed) only hold if each test starts from the same server
        // state.
        Flow.server();
        // Only the activity is kept, because this class never delivers new intents to it through
        // its controller.
        main = Flow.main("claire.martin@example.com", "Menage2024").get();
    }

    @Test
    public void currentMissionsFromTheDrawerShowTheirRowsAndOpenTheDetail() {
        // fromDrawer returns only after the first page has loaded, so the adapter count below is
        // final for that page.
        MissionsActivity list = fromDrawer(R.id.nav_current_missions);
        assertEquals(str(R.string.menu_current_missions), text(list, R.id.tvTitle));
        // The end of this test shows the end-of-list snackbar while page is still 1, so one page
        // holds all five current missions.
        assertEquals(5, list.adapter.getItemCount());
        // Soonest intervention first: the working clean (104), then the assigned SOS (103).
        MissionViewHolder working = row(list, 0), sos = row(list, 1);
        // The cast unboxes getId so assertEquals compares two ints rather than an int against an
        // Integer object.
        assertEquals(104, (int) working.mission.getId());
        assertRow(working, str(R.string.working), "75 €", R.drawable.clean_icon);
        // The date column shows the intervention day; it is formatted here with the same
        // dd/MM/yyyy pattern, in the default locale and time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(working.mission.getInterventionAt()), working.dateText.getText().toString());
        assertRow(sos, str(R.string.accepted), "59.90 €", R.drawable.sos_icon);
        // An accepted mission that is not done yet shows no rating stars.
        assertEquals(View.GONE, sos.starsLayout.getVisibility());

        // Clicking a row's map area is what opens the detail, and it is started for a result so
        // the list can hear back from it.
        sos.mapView.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MissionDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(111, detail.requestCode);
        assertEquals(103, detail.intent.getIntExtra("MISSION_ID", -1));
        assertEquals(1, detail.intent.getIntExtra("TYPE", -1));

        // Reaching the last row asks for a second page. None exists, so a snackbar reports it, and
        // both the item count and page stay unchanged.
        scrollToEnd(list);
        assertEquals(str(R.string.no_more_elements), snackbar(list));
        assertEquals(5, list.adapter.getItemCount());
        assertEquals(1, list.page);
    }

    @Test
    public void passedMissionsShowTheirEndAndStarsAndOpenAsFinished() {
        MissionsActivity list = fromDrawer(R.id.nav_passed_missions);
        assertEquals(str(R.string.menu_passed_missions), text(list, R.id.tvTitle));
        // The loop reaches each row through row(), which scrolls it into view first, since holders
        // exist only for laid-out rows.
        assertEquals(6, list.adapter.getItemCount());
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            MissionViewHolder h = row(list, i);
            Mission m = h.mission;
            ids.append(m.getId()).append(' ');
            // Only some ids get full checks; 110 is checked only for its place in the order
            // asserted after the loop.
            switch (m.getId()) {
                case 105:
                    assertRow(h, str(R.string.no_answer_title), "59.90 €", R.drawable.sos_icon);
                    break;
                case 106:
                    assertRow(h, str(R.string.finished), "100 €", R.drawable.clean_icon);
                    assertStars(h, 5);
                    break;
                case 108:
                    assertStars(h, 4);
                    break;
                case 109:
                    assertRow(h, str(R.string.canceled), "37.50 €", R.drawable.clean_icon);
                    // A canceled mission dates its row by the cancel time rather than the
                    // intervention time.
                    assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(m.getCanceledAt()), h.dateText.getText().toString());
                    break;
                case 107:
                    assertEquals(View.GONE, h.starsLayout.getVisibility());
                    // A mission that ended without stars shows its end date.
                    assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(m.getEndedAt()), h.dateText.getText().toString());
                    break;
            }
        }
        // Pins the rendered order; the trailing space comes from appending one after every id.
        assertEquals("105 107 109 110 106 108 ", ids.toString());
        MissionViewHolder last = row(list, 5);
        // By the order just asserted, row 5 is mission 108, which has four stars.
        last.mapView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals((int) last.mission.getId(), detail.getIntExtra("MISSION_ID", -1));
        assertEquals(4, detail.getIntExtra("TYPE", -1));

        // RESULT_OK with SHOULD_REFRESH true makes the list fetch again. Waiting for loading to
        // clear and then idling lets the new rows bind before the count is read.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("SHOULD_REFRESH", true));
        Flow.until(() -> !list.loading);
        Flow.idle();
        assertEquals(6, list.adapter.getItemCount());
    }

    @Test
    public void aRowBoundAgainToAMissionWithoutAddressOrStatusShowsNoOldDate() {
        MissionsActivity list = fromDrawer(R.id.nav_current_missions);
        MissionViewHolder h = row(list, 0);
        assertFalse(h.dateText.getText().toString().isEmpty());
        h.mission.setAddress(null);
        h.mission.setStatus(null);
        // Binding the same holder again imitates RecyclerView reusing a view for another row.
        list.adapter.onBindViewHolder(h, 0);
        assertEquals("", h.dateText.getText().toString());
        assertEquals("", h.statusText.getText().toString());
    }

    @Test
    public void morePagesComeOnScrollingToTheEnd() throws Exception {
        // Fifty clean missions thirty days ahead are created through the API with the logged-in
        // token before the list opens; each must return 201.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        for (int i = 0; i < 50; i++) {
            Response r = HttpClient.put("missions/clean", JsonCodec.toRecurrentMissionJson(1, 2, 0, day.getTime(),
                    new ArrayList<>(), 1), Application.getInstance().getToken());
            assertEquals(201, r.statusCode);
        }
        MissionsActivity list = fromDrawer(R.id.nav_current_missions);
        // The first page stops at 50 rows, although 55 current missions now exist (the 5 already
        // there plus the 50 new ones).
        assertEquals(50, list.adapter.getItemCount());
        scrollToEnd(list);
        // Reaching the end loads the remaining 5 without a snackbar. A second scroll finds nothing
        // more, and page stays 2.
        assertEquals(55, list.adapter.getItemCount());
        assertNull(snackbar(list));
        scrollToEnd(list);
        assertEquals(str(R.string.no_more_elements), snackbar(list));
        assertEquals(55, list.adapter.getItemCount());
        assertEquals(2, list.page);
    }

    @Test
    public void theListReloadsAfterACancelInTheDetail() throws Exception {
        // The follow button is a second route into MissionsActivity besides the drawer.
        main.onFollowClicked();
        MissionsActivity list = started(shadowOf(main).getNextStartedActivity());
        assertEquals(5, list.adapter.getItemCount());
        // Row 2 of the current list is mission 102.
        row(list, 2).mapView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(102, detail.getIntExtra("MISSION_ID", -1));

        // A canceled result with no data must not start a reload.
        shadowOf(list).receiveResult(detail, Activity.RESULT_CANCELED, null);
        assertFalse(list.loading);

        // Mission 102 is canceled directly through the API, then a refresh is reported as the
        // detail would report it. loading is true at once, so the reload starts inside the result
        // callback itself.
        assertEquals(200, HttpClient.put("missions/102/cancel", "{}", Application.getInstance().getToken()).statusCode);
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("SHOULD_REFRESH", true));
        assertTrue(list.loading);
        Flow.until(() -> !list.loading);
        Flow.idle();
        // After the reload 4 rows remain, and none of them is the canceled mission.
        assertEquals(4, list.adapter.getItemCount());
        for (int i = 0; i < 4; i++) assertFalse(row(list, i).mission.getId() == 102);
    }

    /**
     * Opens the drawer and idles so its items are laid out and clickable, clicks one, then builds
     * the MissionsActivity that click started.
     */
    private MissionsActivity fromDrawer(int item) {
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        Flow.idle();
        main.findViewById(item).performClick();
        return started(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the activity through its full lifecycle from the given intent, then waits until the
     * adapter exists and the first load is over. The adapter null check comes first because the
     * wait may poll before it is set.
     */
    private static MissionsActivity started(Intent intent) {
        assertEquals(MissionsActivity.class.getName(), intent.getComponent().getClassName());
        MissionsActivity list = Robolectric.buildActivity(MissionsActivity.class, intent).setup().get();
        Flow.until(() -> list.adapter != null && !list.loading);
        Flow.idle();
        return list;
    }

    /** The row at the position, scrolled into view and with its map ready. */
    private static MissionViewHolder row(MissionsActivity list, int position) {
        // scrollToPosition only requests a layout; idling runs it. Without that step
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        RecyclerView rv = list.findViewById(R.id.missionsRecycler);
        rv.scrollToPosition(position);
        Flow.idle();
        MissionViewHolder h = (MissionViewHolder) rv.findViewHolderForAdapterPosition(position);
        assertNotNull(h);
        return h;
    }

    /**
     * The icon is identified by the resource id its drawable was created from, which Robolectric's
     * shadow records.
     */
    private static void assertRow(MissionViewHolder h, String status, String price, int icon) {
        assertEquals(status, h.statusText.getText().toString());
        assertEquals(price, h.priceText.getText().toString());
        assertEquals(icon, shadowOf(h.logoImage.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks all five star views: the first `full` show small_star and the rest small_empty_star.
     * For example, 4 gives four filled stars and one empty.
     */
    private static void assertStars(MissionViewHolder h, int full) {
        assertEquals(View.VISIBLE, h.starsLayout.getVisibility());
        for (int i = 0; i < 5; i++)
            assertEquals(i < full ? R.drawable.small_star : R.drawable.small_empty_star,
                    shadowOf(((ImageView) h.starViews[i]).getDrawable()).getCreatedFromResId());
    }

    /** Scrolls as a finger would fling the list to its end, and lets a page load that it starts finish. */
    private static void scrollToEnd(MissionsActivity list) {
        // Smooth scrolling moves by animation frames, and each 16 ms idle advances one. The loop
        // always runs at least once, because the state can still read idle before the first frame.
        // It stops when the scroll settles or after 500 frames (8 s of fake time).
        RecyclerView rv = list.findViewById(R.id.missionsRecycler);
        rv.smoothScrollToPosition(list.adapter.getItemCount() - 1);
        for (int i = 0; i < 500 && (i == 0 || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The end-of-list listener may have started a page load; this waits for it and lets its
        // rows bind.
        Flow.until(() -> !list.loading);
        Flow.idle();
    }
}

/*
 * Exercises the app's push handling end to end under Robolectric: each test logs in through saved
 * credentials, gets a running MainActivity, then broadcasts a push intent with a JSON payload
 * under the com.parse.Data extra. The helpers then read what followed: the intent the receiver
 * hands to MainActivity, the screen MainActivity starts from it, the posted notifications, and the
 * lock flags kept in AppPreferences. Foreground and background are told apart only by the process
 * importance the shadow ActivityManager reports, so inBackground must run before send for a push
 * with an operation to end up as a notification. nextStarted pops the queue of started activities,
 * so each call sees the next one and null means none is left.
 */
package fr.elrilor.kliner.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.login.LoginActivity;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.activities.menu.MissionDetailActivity;
import fr.elrilor.kliner.activities.menu.MissionsActivity;
import fr.elrilor.kliner.prefs.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job "push notifications": pushes delivered as the device's push service does, through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Action of an arriving push: the receiver composes its alert and either routes it to
     * MainActivity or posts a notification.
     */
    private static final String RECEIVE = "com.parse.push.intent.RECEIVE";
    /**
     * Action of a tapped push notification; sent by hand here to check that opens with no
     * operation or a broken payload change nothing.
     */
    private static final String OPEN = "com.parse.push.intent.OPEN";
    /** Every field any operation's alert reads, so each alert shows which fields it joins. */
    private static final String FIELDS = "\"mission_id\":103,\"artisan_name\":\"Marc\",\"msg\":\"M\",\"msg1\":\"A\","
            + "\"msg2\":\"B\",\"msg3\":\"C\",\"eta\":\"E\",\"clean_date\":\"D\",\"clean_eta\":\"T\",\"clean_mission\":\"X\"";

    private Context app;

    @Before
    public void setUp() {
        Flow.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs in with saved credentials as LoginActivity's auto-login does, then starts MainActivity. */
    private ActivityController<MainActivity> loggedInMain() {
        AppPreferences.saveCredentials("claire.martin@example.com", "Menage2024");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Flow.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Starts MainActivity from the intent login produced, so it gets whatever extras login put
        // on it.
        return Flow.startMain(shadowOf(login).getNextStartedActivity());
    }

    private static String payload(String operation) {
        // Every operation gets mission 103, artisan Marc and the sos icon, so only the operation
        // changes the outcome; payload("SosStart") gives
        // {"operation":"SosStart","icon":"sos","mission_id":103,...}.
        return "{\"operation\":\"" + operation + "\",\"icon\":\"sos\"," + FIELDS + "}";
    }

    private void send(String action, String json) {
        // setPackage keeps the broadcast inside this app; the JSON rides in com.parse.Data, the
        // extra the receiver reads and later puts on its intent to MainActivity.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
        // Called after every broadcast so the assertions that follow see its effects.
        Flow.idle();
    }

    private void inBackground() {
        // The only process the shadow reports is this package at IMPORTANCE_CACHED, so the app
        // looks not visible; without it pushes are handled as in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private Intent nextStarted() {
        // Removes and returns the oldest started activity; null once all have been taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The app's MainActivity (singleTop, on top) gets the receiver's intent as Android hands it on. */
    private Intent deliverToMain(ActivityController<MainActivity> main) {
        Intent toMain = nextStarted();
        // The receiver never opens the target screen itself; it always goes through MainActivity.
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // As Android does for a singleTop activity already on top, the intent reaches the running
        // instance, which then starts the screen the push names.
        main.newIntent(toMain);
        Flow.idle();
        return toMain;
    }

    private static void assertDetail(Intent screen, int type, int missionId) {
        assertEquals(MissionDetailActivity.class.getName(), screen.getComponent().getClassName());
        // Defaults -1 and -2 make a missing extra fail the check instead of matching an expected
        // value.
        assertEquals(type, screen.getIntExtra("TYPE", -1));
        assertEquals(missionId, screen.getIntExtra("MISSION_ID", -2));
    }

    @Test
    public void foregroundPushOpensMissionDetail() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        // Armed first so the test shows that SosAccepted clears the SOS countdown lock.
        AppPreferences.setLockViewToSosDialog(true);
        send(RECEIVE, payload("SosAccepted"));
        assertFalse(AppPreferences.isLockViewToSosDialog());
        // The receiver adds a title and a composed alert to the payload it hands on; for
        // SosAccepted the alert joins artisan_name, msg and eta, giving "Marc M E".
        JSONObject handed = new JSONObject(deliverToMain(main).getStringExtra("com.parse.Data"));
        assertEquals("Kliner", handed.getString("title"));
        assertEquals("Marc M E", handed.getString("alert"));
        Intent screen = nextStarted();
        assertDetail(screen, 2, 103);
        // The stored push extras are cleared once used, which is why the pause and resume below
        // must not reopen the screen.
        assertNull(AppPreferences.getPushExtras());
        main.pause().resume();
        assertNull("the screen opens once", nextStarted());
        // A push in the foreground posts no notification.
        assertTrue(notifications().isEmpty());
        // Builds the detail screen from the very intent MainActivity started, so its extras alone
        // must be enough to open it.
        MissionDetailActivity detail = Robolectric.buildActivity(MissionDetailActivity.class, screen).setup().get();
        Flow.until(() -> Flow.shows(detail.getWindow().getDecorView(), "Karim"));
    }

    @Test
    public void eachOperationHasItsAlertAndScreen() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        // Each field holds a distinct value, so an alert shows which fields it joins and in what
        // order: SosCancel gives "AMarc B", msg1 then artisan_name with no space, then msg2; an
        // unknown operation gets a fixed text and opens nothing.
        String[][] cases = {
                // operation, alert, screen: detail type, or 0 for the current missions
                {"SosStart", "Marc M", "1"},
                {"SosNoArtisan", "M", "0"},
                {"SosFinish", "Marc M", "3"},
                {"SosCancel", "AMarc B", "4"},
                {"CleanValidated", "Marc A D T B", "1"},
                {"CleanStart", "Marc M X", "1"},
                {"CleanReminder", "A Marc B T C X", "1"},
                {"CleanFinish", "Marc M", "3"},
                {"CleanCancel", "AMarc B", "4"},
                {"CleanNoArtisan", "M", "0"},
                {"SomethingNew", "Notification received.", null},
        };
        for (String[] c : cases) {
            // Re-armed before each push so the check at the end of the loop sees what that one
            // operation did to the lock.
            AppPreferences.setLockViewToSosDialog(true);
            send(RECEIVE, payload(c[0]));
            // The operation name as assertion message tells which case failed.
            assertEquals(c[0], c[1], new JSONObject(deliverToMain(main).getStringExtra("com.parse.Data")).getString("alert"));
            Intent screen = nextStarted();
            if (c[2] == null) {
                assertNull(c[0], screen);
            } else if (c[2].equals("0")) {
                assertEquals(c[0], MissionsActivity.class.getName(), screen.getComponent().getClassName());
                assertEquals(0, screen.getIntExtra("missions_type", -1));
            } else {
                assertDetail(screen, Integer.parseInt(c[2]), 103);
            }
            // Each push starts at most one screen.
            assertNull(c[0], nextStarted());
            // Only the two SOS answers clear the countdown lock.
            assertEquals(c[0], !c[0].equals("SosNoArtisan"), AppPreferences.isLockViewToSosDialog());
        }
        // Some operation in the loop, as SosFinish does in the background test, left the rating
        // lock set on 103, the mission every payload carries.
        assertTrue(AppPreferences.isLockViewToRate());
        assertEquals(103, AppPreferences.getLockedMissionId());
    }

    @Test
    public void backgroundPushLeavesNotificationThatOpensMain() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        inBackground();
        send(RECEIVE, "{\"operation\":\"SosFinish\",\"mission_id\":108,\"artisan_name\":\"Marc\",\"msg\":\"a fini\",\"icon\":\"sos\"}");
        // In the background nothing starts at once.
        assertNull(nextStarted());
        // The rating lock is set on arrival, before the user taps anything.
        assertTrue(AppPreferences.isLockViewToRate());
        assertEquals(108, AppPreferences.getLockedMissionId());
        Notification notification = notifications().get(0);
        assertEquals("Kliner", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins artisan_name and msg with a space: "Marc" and "a fini" give "Marc a
        // fini"; the icon follows the payload's icon field.
        assertEquals("Marc a fini", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.sos_icon, notification.getSmallIcon().getResId());
        // Tapping fires the notification's PendingIntent, which leads to MainActivity with the
        // push, as in the foreground.
        notification.contentIntent.send();
        Flow.idle();
        deliverToMain(main);
        // SosFinish opens the detail screen with TYPE 3 for mission 108.
        assertDetail(nextStarted(), 3, 108);
        assertNull(nextStarted());
    }

    @Test
    public void locksReopenTheirScreensAtStart() {
        ActivityController<MainActivity> main = loggedInMain();
        inBackground();
        // Icon clean selects clean_icon; the payload has no artisan or message.
        send(RECEIVE, "{\"operation\":\"SosFinish\",\"mission_id\":108,\"icon\":\"clean\"}");
        assertEquals(R.drawable.clean_icon, notifications().get(0).getSmallIcon().getResId());
        // Destroying MainActivity leaves only what the push stored in AppPreferences to bring the
        // screen back.
        main.pause().stop().destroy();
        // Started again with the payload stored: the rating screen opens once, not twice.
        Flow.startMain(new Intent(app, MainActivity.class));
        assertDetail(nextStarted(), 3, 108);
        assertNull(nextStarted());
        // Until the mission is rated, each start opens the rating screen again.
        Flow.startMain(new Intent(app, MainActivity.class));
        assertDetail(nextStarted(), 3, 108);
        // Clearing the rating lock stands for a rated mission, so the next start falls through to
        // the SOS lock.
        AppPreferences.setLockViewToRate(false);
        // The SOS countdown lock (set while an SOS waits for its artisan) reopens the countdown.
        AppPreferences.setLockViewToSosDialog(true);
        AppPreferences.setLockedMissionId(103);
        MainActivity again = Flow.startMain(new Intent(app, MainActivity.class)).get();
        // The countdown is a fragment inside MainActivity under that tag, and its frame must be
        // visible.
        Flow.until(() -> again.getSupportFragmentManager().findFragmentByTag("SOSProgressDialogFragment") != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dialogFrame).getVisibility());
        // The countdown opens no other activity.
        assertNull(nextStarted());
    }

    @Test
    public void plainAndMalformedPayloads() {
        loggedInMain();
        // Without an operation, Parse's own notification even in the foreground; nothing is stored.
        send(RECEIVE, "{\"alert\":\"Bonjour\"}");
        // A push without operation gets the app name as title and its own alert as text.
        assertEquals("Bonjour", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Kliner", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // In the foreground, opening a push without operation does nothing.
        send(OPEN, "{\"alert\":\"Bonjour\"}");
        // A malformed payload changes nothing.
        AppPreferences.setLockViewToSosDialog(true);
        // Truncated JSON, missing its closing brace.
        send(RECEIVE, "{\"operation\":\"SosAccepted\"");
        send(OPEN, "not json");
        // Only the plain push's notification exists; neither broken payload stored extras, cleared
        // the SOS lock, set the rating lock or started a screen.
        assertEquals(1, notifications().size());
        assertNull(AppPreferences.getPushExtras());
        assertTrue(AppPreferences.isLockViewToSosDialog());
        assertFalse(AppPreferences.isLockViewToRate());
        assertNull(nextStarted());
    }
}

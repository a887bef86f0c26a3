/*
 * Helpers that Robolectric tests share. Background work posts its results back to the main looper,
 * so until() runs the looper repeatedly and polls a condition. login, pickPlace and the screen
 * waits all build on it. server() gives every test the same seeded store. The text helpers walk a
 * view tree recursively and collect the texts a filter keeps, which snackbars and shows use to
 * read the screen.
 */
package fr.elrilor.kliner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.LoginTask;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.missions.PlaceAutocompleteAdapter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets the app's background calls to the stub server finish on the main looper. */
public final class Flow {
    private Flow() {
    }

    /** Starts the stub server once per JVM and puts its store back to the seed. */
    public static stub.StubServer server() {
        // start hands back the server that is already running. reset runs on every call, so each
        // test starts from the seed data.
        stub.StubServer server = stub.StubServer.start();
        server.reset();
        return server;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        // Runs only tasks that are already due. Work that other threads post later needs another
        // call, which is why until loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void until(BooleanSupplier condition) {
        // Deadline is ten seconds of wall-clock time. The 20 ms sleep between passes lets
        // background threads make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            // Checked after each idle, so a condition that is already true after one pass returns
            // without sleeping.
            if (condition.getAsBoolean()) return;
            // Fails only once the deadline has passed and one more idle-and-check has run.
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as an error instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's LoginTask, as its log-in screen does; fails the test unless it succeeds. */
    public static void login(String email, String password) {
        // A one-element final array lets the anonymous callback set the flag that the lambda
        // reads.
        final boolean[] done = {false};
        new LoginTask(RuntimeEnvironment.getApplication(), new ApiCallback() {
            public void onStart() { }
            public void onSuccess(Response r) { done[0] = true; }
            // Error and no-connection callbacks throw instead of setting done, so a failed login
            // is reported with its message.
            public void onError(String m, Response r) { throw new AssertionError(m); }
            public void onNoConnection() { throw new AssertionError("no connection"); }
        }, false).execute(email, password);
        until(() -> done[0]);
    }

    /** Logs in, then starts MainActivity as LoginActivity does after a login. */
    public static ActivityController<MainActivity> main(String email, String password) {
        login(email, password);
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        // setup drives the activity through create, start, resume and visible. The idle afterwards
        // runs whatever those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    /** Types the query into an address search and taps the first place it offers, as a finger would. */
    public static void pickPlace(AutoCompleteTextView search, String query) {
        PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter) search.getAdapter();
        // Only the first word of the query, lowercased, must appear in the prediction. For the
        // query "Gare Centrale" it waits for a prediction containing "gare".
        String word = query.split(" ")[0].toLowerCase();
        search.requestFocus();
        search.setText(query);
        // Waits until the adapter's async results have arrived and the first one matches, so
        // leftover predictions from an earlier query are not picked.
        until(() -> adapter.getCount() > 0
                && adapter.getPrediction(0).getFullText(null).toString().toLowerCase().contains(word));
        search.showDropDown();
        idle();
        // Selecting row 0 and then calling performCompletion fires the field's item click
        // listener, just as a tap on that row would.
        search.setListSelection(0);
        search.performCompletion();
        idle();
    }

    public static String text(Activity a, int id) {
        // The cast is unchecked, so the id must name a TextView in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Texts of the snackbars shown now, oldest first. */
    public static List<String> snackbars(Activity a) {
        idle();
        // Pending posts run first, so a snackbar that was just shown is attached. Snackbar texts
        // are then found anywhere under the decor view by the design library's snackbar_text id.
        return texts(a.getWindow().getDecorView(), t -> t.getId() == android.support.design.R.id.snackbar_text);
    }

    /** Text of the snackbar shown last, or null. */
    public static String snackbar(Activity a) {
        List<String> all = snackbars(a);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Whether a shown text view under v holds exactly this text. */
    public static boolean shows(View v, String text) {
        // isShown needs every ancestor to be visible too, so text inside a hidden parent does not
        // count.
        return texts(v, View::isShown).contains(text);
    }

    /** Texts of the text views under v that the filter keeps, in tree order. */
    public static List<String> texts(View v, Predicate<TextView> keep) {
        List<String> found = new ArrayList<>();
        // The view itself is added before its children, which gives pre-order.
        if (v instanceof TextView && keep.test((TextView) v)) found.add(((TextView) v).getText().toString());
        // The instanceof test is part of the loop condition, so a plain View runs no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found.addAll(texts(((ViewGroup) v).getChildAt(i), keep));
        return found;
    }
}

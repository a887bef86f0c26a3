package fr.elrilor.kliner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.LoginTask;
import fr.elrilor.kliner.api.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets the app's background calls to the stub server finish on the main looper. */
public final class Flow {
    private Flow() {
    }

    /** Starts the stub server once per JVM and puts its store back to the seed. */
    public static stub.StubServer server() {
        stub.StubServer server = stub.StubServer.start();
        server.reset();
        return server;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's LoginTask, as its log-in screen does; fails the test unless it succeeds. */
    public static void login(String email, String password) {
        final boolean[] done = {false};
        new LoginTask(RuntimeEnvironment.getApplication(), new ApiCallback() {
            public void onStart() { }
            public void onSuccess(Response r) { done[0] = true; }
            public void onError(String m, Response r) { throw new AssertionError(m); }
            public void onNoConnection() { throw new AssertionError("no connection"); }
        }, false).execute(email, password);
        until(() -> done[0]);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Text of the snackbar shown last, or null. */
    public static String snackbar(Activity a) {
        idle();
        return last(a.getWindow().getDecorView());
    }

    private static String last(View v) {
        String found = v.getId() == android.support.design.R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = last(((ViewGroup) v).getChildAt(i));
                if (s != null) found = s;
            }
        return found;
    }
}

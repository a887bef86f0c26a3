/*
 * Tests the login screen against the stub server: the launch path with and without saved
 * credentials, a successful login whose loaded data is compared row by row with what the stub
 * serves, the field checks, a wrong password, no network, and HttpClient's reply to an error that
 * has no body. Each test starts from a reset store. Network results are awaited with Flow.until,
 * because requests finish off the main thread. loginForm and tap are package-private so
 * ForgotPasswordJobTest can reuse them.
 */
package fr.elrilor.kliner.activities.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseInstallation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.api.ApiHostnameVerifier;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.HttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "start" and "log in" from LoginActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * An account the stub accepts with PASSWORD. Each failure test changes one of the two fields.
     */
    private static final String EMAIL = "claire.martin@example.com";
    private static final String PASSWORD = "Menage2024";

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void startShowsIntroThenSavedCredentialsLogInByThemselves() {
        // Checked first: once the application has started, ApiHostnameVerifier must be the default
        // verifier for HttpsURLConnection.
        assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof ApiHostnameVerifier);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no saved credentials the intro shows, and no other activity is started.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Flow.idle();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("intro").isVisible());
        assertNull(shadowOf(first).getNextStartedActivity());

        // With credentials saved, a second LoginActivity logs in without any tap and starts
        // MainActivity.
        AppPreferences.saveCredentials(EMAIL, PASSWORD);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Intent next = waitForNext(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Claire", Application.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void logsInAndOpensMain() throws Exception {
        LoginActivity activity = loginForm();
        type(activity, EMAIL, PASSWORD);
        // llLogin is the view whose click runs the field checks and then the request.
        activity.findViewById(R.id.llLogin).performClick();
        Intent next = waitForNext(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is started with the very intent that LoginActivity produced.
        MainActivity main = Flow.startMain(next).get();
        // The name view shows more than the first name, so only its first word is compared.
        assertEquals("Claire", ((TextView) main.findViewById(R.id.tvName)).getText().toString().split(" ")[0]);

        // LoginTask went on into MainDataTask: Application holds what the stub computed for Claire.
        Application data = Application.getInstance();
        // Reads the client record straight from the stub with the app's own token, so the expected
        // rows and the app's rows come from the same account.
        JsonObject client = stubGet("client", data.getToken());
        JsonObject missions = client.getAsJsonObject("missions");
        // Both sides become lists of strings, so one assertEquals checks both content and order. A
        // card with id 2 and last4 "4242" becomes "2 4242" on each side.
        assertEquals(rows(client.getAsJsonArray("addresses"), a -> a.get("id") + " " + a.get("main")),
                list(data.getAddresses(), (Address a) -> a.getId() + " " + a.getMain()));
        assertEquals(rows(client.getAsJsonArray("credit_cards"), c -> c.get("id") + " " + c.get("last4").getAsString()),
                list(data.getCards(), (Card c) -> c.getId() + " " + c.getLast4()));
        // The price is printed as a double: a price of 30 in the JSON becomes "30.0".
        Function<JsonObject, String> stubMission = m -> m.get("id") + " " + m.get("type").getAsString() + " "
                + m.get("status").getAsString() + " " + m.get("price").getAsDouble();
        Function<Mission, String> appMission = m -> m.getId() + " " + m.getType() + " " + m.getStatus() + " " + m.getPrice();
        assertEquals(rows(missions.getAsJsonArray("in_progress"), stubMission), list(data.getMissionInProgress(), appMission));
        assertEquals(rows(missions.getAsJsonArray("completed"), stubMission), list(data.getMissionCompleted(), appMission));
        // Also fixes the combined count of in-progress and completed missions.
        assertEquals(11, data.getMissionInProgress().size() + data.getMissionCompleted().size());

        // MainDataTask ties the Parse installation to the customer, and the save reaches the stub's Parse.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        stub.StubServer server = stub.StubServer.start();
        // The save runs in the background, so the test polls until the record exists and has
        // client_id.
        Flow.until(() -> server.installation(installationId) != null && server.installation(installationId).has("client_id"));
        assertEquals(1, server.installation(installationId).get("client_id").getAsInt());
    }

    @Test
    public void loginFieldChecksShowTheirErrorsOnTheFields() {
        LoginActivity activity = loginForm();
        // Both fields are bad. Both errors show at once, and with no toast the test shows that no
        // request went out.
        type(activity, "claire.martin@", "Mena1");
        activity.findViewById(R.id.llLogin).performClick();
        Flow.idle();
        assertEquals(activity.getString(R.string.err_msg_email), error(activity, R.id.input_layout_email));
        assertEquals(activity.getString(R.string.err_msg_password), error(activity, R.id.input_layout_password));
        assertNull(ShadowToast.getLatestToast());

        // With a valid email only the password error stays, so each field is checked on its own.
        type(activity, EMAIL, "Mena1");
        activity.findViewById(R.id.llLogin).performClick();
        Flow.idle();
        assertNull(error(activity, R.id.input_layout_email));
        assertEquals(activity.getString(R.string.err_msg_password), error(activity, R.id.input_layout_password));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongPasswordAndNoNetworkAreToldAndStayOnTheForm() {
        LoginActivity activity = loginForm();
        // A wrong password shows the wrong_pass toast and keeps nothing: no saved password and no
        // token.
        type(activity, EMAIL, "Menage2025");
        activity.findViewById(R.id.llLogin).performClick();
        Flow.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getPass());
        assertNull(Application.getInstance().getToken());

        // Cleared so the next assertion sees only the no-network toast.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the app reports the problem before any request, so idle is
        // enough.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(activity, EMAIL, PASSWORD);
        activity.findViewById(R.id.llLogin).performClick();
        Flow.idle();
        assertEquals(activity.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anErrorWithoutABodyComesBackWithItsStatus() throws Exception {
        // Port 0 lets the system pick a free port. Sending headers with length -1 answers 503 with
        // no body at all.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        try {
            Response r = HttpClient.executeGet("http://localhost:" + server.getAddress().getPort() + "/");
            assertEquals(503, r.statusCode);
            // The missing body comes back as an empty string, not null.
            assertEquals("", r.body);
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }

    /** Starts the app at its launcher and leaves the intro for the login form, as its button does. */
    static LoginActivity loginForm() {
        // setup runs the whole start-up lifecycle, and idle lets the intro fragment commit before
        // the tap.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.idle();
        tap(activity, R.string.label_login);
        return activity;
    }

    /** Clicks the shown view that carries the text, as a finger would. */
    static void tap(LoginActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by text, so the label must be on a view in the window. found.get(0) throws when
        // no view carries it.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Flow.idle();
    }

    private static void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    private static CharSequence error(LoginActivity activity, int layout) {
        // Returns null when the field shows no error, so assertNull can be used on it.
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    static Intent waitForNext(LoginActivity activity) {
        // peek leaves the intent queued and get then takes it, so the intent is consumed exactly
        // once.
        Flow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static JsonObject stubGet(String path, String authorization) throws IOException {
        // Goes to the stub directly, not through the app's client, with the given token as the
        // Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:8443/v1/" + path).openConnection();
        c.setRequestProperty("Authorization", authorization);
        // Reads the whole body as UTF-8 and expects a JSON object. An error status makes
        // getInputStream throw an IOException.
        return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * rows and list make the same kind of string list, one from the stub's JSON and one from the
     * app's objects, so order matters in the comparison.
     */
    private static List<String> rows(JsonArray array, Function<JsonObject, String> row) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) out.add(row.apply(e.getAsJsonObject()));
        return out;
    }

    private static <T> List<String> list(List<T> items, Function<T, String> row) {
        List<String> out = new ArrayList<>();
        for (T t : items) out.add(row.apply(t));
        return out;
    }
}

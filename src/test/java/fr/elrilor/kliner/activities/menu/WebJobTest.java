/*
 * Checks that WebActivity gets the right page and title when started from MainActivity's drawer or
 * from a mission's help button, and that its toolbar back steps through web history before a plain
 * back finishes it. web checks the intent's target and builds the activity. assertPage reads the
 * last URL handed to the shadow WebView.
 */
package fr.elrilor.kliner.activities.menu;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (support, buzz, help); ShadowWebView fetches nothing. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {
    /**
     * Both support and mission help load this page.
     */
    private static final String HELP = "https://www.home-service.example/mobile/client/help";

    @Before
    public void setUp() {
        Flow.server();
    }

    private static WebActivity web(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebActivity fromDrawer(int item) {
        // Each call logs in and builds its own MainActivity, then clicks the drawer item.
        MainActivity main = Flow.main("claire.martin@example.com", "Menage2024").get();
        main.findViewById(item).performClick();
        return web(shadowOf(main).getNextStartedActivity());
    }

    private static void assertPage(WebActivity a, String url, int title) {
        // getLastLoadedUrl is the URL the activity passed to loadUrl.
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void supportPageOpensFromTheDrawer() {
        assertPage(fromDrawer(R.id.nav_support), HELP, R.string.menu_support);
    }

    @Test
    public void buzzAndMissionHelpLoadTheirPagesAndBackStepsThroughHistory() {
        WebActivity buzz = fromDrawer(R.id.nav_buzz);
        assertPage(buzz, "https://www.home-service.example/mobile/client/buzz/google", R.string.menu_buzz);

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MissionDetailActivity.class)
                .putExtra("MISSION_ID", 104).putExtra("TYPE", 1);
        MissionDetailActivity mission = Robolectric.buildActivity(MissionDetailActivity.class, detail).setup().get();
        // Waits until the progress button reads need_help, the state in which clicking it opens
        // help.
        Flow.until(() -> mission.getString(R.string.need_help).equals(mission.binding.btnProgress.getText().toString()));
        mission.binding.btnProgress.performClick();
        WebActivity help = web(shadowOf(mission).getNextStartedActivity());
        assertPage(help, HELP, R.string.need_help);

        WebView view = help.findViewById(R.id.webView);
        // A link inside the help site stays in this WebView instead of being handed to another
        // app.
        assertFalse(view.getWebViewClient().shouldOverrideUrlLoading(view, HELP + "/faq"));
        // Two history entries give goBack something to step to. The toolbar's navigation button is
        // found by its ImageButton type and clicked.
        shadowOf(view).pushEntryToHistory(HELP);
        shadowOf(view).pushEntryToHistory(HELP + "/faq");
        android.view.ViewGroup toolbar = help.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        // The toolbar back stepped back once and kept the activity open. With no earlier entry
        // left, onBackPressed then finishes it.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}

package fr.elrilor.kliner.activities.login;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void logsInAndOpensMain() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.skipIntro(null);
        Flow.idle();
        ((EditText) activity.findViewById(R.id.etEmail)).setText("claire.martin@example.com");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("Menage2024");
        activity.findViewById(R.id.llLogin).performClick();
        Flow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Flow.until(() -> true);
        assertEquals("Claire", ((TextView) main.findViewById(R.id.tvName)).getText().toString().split(" ")[0]);
    }
}

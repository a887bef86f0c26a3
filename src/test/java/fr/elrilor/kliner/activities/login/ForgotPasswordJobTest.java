/*
 * Reaches the forgot-password form through LoginJobTest.loginForm and its button, then fills in
 * the email field and taps send. One test expects the success toast with the email formatted into
 * it. The other checks, in order, that a malformed email gets a field error, that an unknown one
 * gets the server-error toast, and that the back arrow returns to the login fragment. setUp resets
 * the stub store before each test.
 */
package fr.elrilor.kliner.activities.login;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job "forgot password": from the login form, the reset request to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void sendsTheResetMail() {
        LoginActivity activity = forgotForm();
        ask(activity, "paul.durand@example.com");
        // Waits for any toast, because the reply comes back from a background call.
        Flow.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(String.format(activity.getString(R.string.mail_pass_msg_done), "paul.durand@example.com"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badEmailIsShownOnTheFieldAndUnknownEmailIsRefused() {
        LoginActivity activity = forgotForm();
        // The address has nothing after the @. The test expects it to be stopped on the field, so
        // idle is enough and no toast appears.
        ask(activity, "paul.durand@");
        Flow.idle();
        assertEquals(activity.getString(R.string.err_msg_email),
                ((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError().toString());
        assertNull(ShadowToast.getLatestToast());

        ask(activity, "nobody@example.com");
        Flow.until(() -> ShadowToast.getLatestToast() != null);
        // The stub refuses an address it does not hold, and the app shows its generic server-error
        // toast.
        assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivBack).performClick();
        Flow.idle();
        // "forgot" and "login" are the tags these two fragments are committed under.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login").isVisible());
    }

    private static LoginActivity forgotForm() {
        LoginActivity activity = LoginJobTest.loginForm();
        activity.findViewById(R.id.btnForgotPass).performClick();
        Flow.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("forgot").isVisible());
        return activity;
    }

    private static void ask(LoginActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        // Only sets the text and taps. Each caller idles or waits as its case needs.
        activity.findViewById(R.id.btnMailPass).performClick();
    }
}

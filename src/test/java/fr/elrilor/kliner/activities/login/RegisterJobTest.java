/*
 * Robolectric tests that drive LoginActivity's register path from the form to the main screen.
 * Each test starts from Flow.server(). registerForm opens the activity and taps the register
 * label, and fillForm fills the six fields. cardStep clicks btnReg and returns the fragment tagged
 * "registerCard", and fillCard types the card details and picks the expiry month in the date
 * dialog. submit chains these steps after waiting for an address in the area. Work that runs later
 * is drained with Flow.idle or awaited with Flow.until before anything is asserted.
 */
package fr.elrilor.kliner.activities.login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job "register": the form, the card and address step, the register call and the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * Field layouts in the same order as the expected messages in
     * formChecksEachFieldAndMobileStartsWith06Or07, so index i pairs a layout with its error.
     */
    private static final int[] LAYOUTS = {R.id.input_layout_email, R.id.input_layout_password,
            R.id.input_layout_password_confirm, R.id.input_layout_name, R.id.input_layout_family, R.id.input_layout_mobile};

    @Before
    public void setUp() {
        // Runs before every test, so no test depends on what another test did through Flow.
        Flow.server();
    }

    @Test
    public void registersAndLogsIn() {
        LoginActivity activity = registerForm();
        // The card number must end in "4242", because the stored card's last four digits are
        // checked below.
        submit(activity, "4242424242424242");
        Intent next = LoginJobTest.waitForNext(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Application.getInstance().getToken());
        assertEquals("4242", Application.getInstance().getCards().get(0).getLast4());
        // The stored address comes from the "rivoli 10" place that submit picks.
        assertEquals("10 Rue de Rivoli", Application.getInstance().getAddresses().get(0).getStreet());
        MainActivity main = Flow.startMain(next).get();
        // fillForm's first name is "Léa", and split(" ")[0] keeps only the first word of the shown
        // name.
        assertEquals("Léa", ((TextView) main.findViewById(R.id.tvName)).getText().toString().split(" ")[0]);
    }

    @Test
    public void formChecksEachFieldAndMobileStartsWith06Or07() {
        LoginActivity activity = registerForm();
        // With the form still empty, every field gets its error. The confirm field reports
        // err_msg_password too, which is why that message appears twice in the array.
        activity.findViewById(R.id.btnReg).performClick();
        Flow.idle();
        int[] messages = {R.string.err_msg_email, R.string.err_msg_password, R.string.err_msg_password,
                R.string.err_msg_name, R.string.err_msg_family, R.string.err_mobile};
        for (int i = 0; i < LAYOUTS.length; i++) assertEquals(activity.getString(messages[i]), errorOf(activity, LAYOUTS[i]));

        // "0598765432" starts with 05, which the mobile rule refuses, while every other field is
        // valid.
        fillForm(activity, "0598765432");
        set(activity, R.id.etPasswordConfirm, "secret+99&");
        activity.findViewById(R.id.btnReg).performClick();
        Flow.idle();
        assertEquals(activity.getString(R.string.err_msg_password), errorOf(activity, R.id.input_layout_password_confirm));
        assertEquals(activity.getString(R.string.err_mobile), errorOf(activity, R.id.input_layout_mobile));
        // The email is now valid, so its layout has no error at all, not an empty one.
        assertNull(errorOf(activity, R.id.input_layout_email));
        // While any field is refused, the card step is never added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("registerCard"));

        // Refilling the form resets the confirm field to the matching password, so only the mobile
        // changes to a valid "07" number.
        fillForm(activity, "0712345678");
        activity.findViewById(R.id.btnReg).performClick();
        Flow.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("registerCard"));
    }

    @Test
    public void cardStepChecksTheAreaAndTheCard() {
        LoginActivity activity = registerForm();
        fillForm(activity, "0698765432");
        RegisterCardFragment card = cardStep(activity);
        fillCard(card, "4242424242424242", "123");
        card.binding.btnSave.performClick();
        Flow.idle();
        // No place has been picked yet, so saving the card is refused with the area toast.
        assertEquals(activity.getString(R.string.not_in_the_area_when_registering), ShadowToast.getTextOfLatestToast());

        // The toast is reset so that Flow.until below waits for a new toast, not the old one.
        ShadowToast.reset();
        Flow.pickPlace(card.binding.autocompletePlaces, "vieux port");
        Flow.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.not_in_the_area_when_registering), ShadowToast.getTextOfLatestToast());
        assertEquals("Quai du Port", card.smallAddress.street);
        // An id of -1 marks a picked place outside the area, and it keeps the orange check off the
        // search icon.
        assertEquals(-1, card.smallAddress.id);
        assertTrue(icon(card) != R.drawable.orange_check);

        Flow.pickPlace(card.binding.autocompletePlaces, "rivoli 10");
        // A place is in the area once its id is no longer -1, which inArea tests.
        Flow.until(() -> inArea(card));
        assertEquals(R.drawable.orange_check, icon(card));
        assertEquals("Paris", card.smallAddress.city);

        card.binding.etCardNumber.setText("");
        // Twelve digits is too short for a card number. Together with a two-digit CVC and an empty
        // date, this raises all three card errors at once.
        type(card.binding.etCardNumber, "424242424242");
        card.binding.etCvc.setText("12");
        card.binding.etDate.setText("");
        card.binding.btnSave.performClick();
        Flow.idle();
        assertEquals(activity.getString(R.string.err_card), card.binding.inputLayoutCard.getError().toString());
        assertEquals(activity.getString(R.string.err_cvv), card.binding.inputLayoutCvv.getError().toString());
        assertEquals(activity.getString(R.string.err_expiration), card.binding.inputLayoutDate.getError().toString());
        // With card errors shown, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedCardIsToldAndBackFromTheCardStepKeepsTheForm() {
        LoginActivity activity = registerForm();
        // This number differs from the accepted one only in its last digit, and the server refuses
        // it.
        submit(activity, "4242424242424241");
        String refused = activity.getString(R.string.err_card_from_server);
        Flow.until(() -> Flow.shows(activity.getWindow().getDecorView(), refused));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused card leaves the user logged out.
        assertNull(Application.getInstance().getToken());

        ((RegisterCardFragment) activity.getSupportFragmentManager().findFragmentByTag("registerCard")).binding.etDate.setText("12");
        activity.onBackPressed();
        Flow.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("register").isVisible());
        assertEquals("lea.roux@example.com", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("0698765432", ((EditText) activity.findViewById(R.id.etMobile)).getText().toString());
        // The user object built from the form is kept across the back step, not only the field
        // text.
        assertEquals("Roux", activity.getRegisterUser().getLastName());
    }

    private static LoginActivity registerForm() {
        // setup() runs the activity through create, start and resume. idle() then lets posted work
        // finish before the register label is tapped.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.idle();
        LoginJobTest.tap(activity, R.string.label_register);
        return activity;
    }

    /**
     * Values that pass every form rule except possibly the mobile number, which each test chooses.
     */
    private static void fillForm(LoginActivity activity, String mobile) {
        set(activity, R.id.etEmail, "lea.roux@example.com");
        set(activity, R.id.etPassword, "Secret+99&");
        set(activity, R.id.etPasswordConfirm, "Secret+99&");
        set(activity, R.id.etName, "Léa");
        set(activity, R.id.etFamily, "Roux");
        set(activity, R.id.etMobile, mobile);
    }

    private static RegisterCardFragment cardStep(LoginActivity activity) {
        // Returns null when the form has errors, because no fragment carries the "registerCard"
        // tag then.
        activity.findViewById(R.id.btnReg).performClick();
        Flow.idle();
        return (RegisterCardFragment) activity.getSupportFragmentManager().findFragmentByTag("registerCard");
    }

    /** Fills the form, picks an address in the area and sends the card step with this card number. */
    private static void submit(LoginActivity activity, String number) {
        // The address must be confirmed in the area before the card is filled. Otherwise the save
        // click would stop at the area toast.
        fillForm(activity, "0698765432");
        RegisterCardFragment card = cardStep(activity);
        Flow.pickPlace(card.binding.autocompletePlaces, "rivoli 10");
        Flow.until(() -> inArea(card));
        fillCard(card, number, "123");
        card.binding.btnSave.performClick();
    }

    /** Card name and number typed key by key, the month picked in the month picker. */
    private static void fillCard(RegisterCardFragment card, String number, String cvc) {
        card.binding.etName.setText("Perso");
        type(card.binding.etCardNumber, number);
        card.binding.etCvc.setText(cvc);
        // Clicking the date field opens a dialog, and ShadowDialog.getLatestDialog returns it.
        card.binding.etDate.performClick();
        Flow.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so 11 is December 2030.
        picker.updateDate(2030, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
    }

    private static boolean inArea(RegisterCardFragment card) {
        // The smallAddress field is null before any pick, and its id is -1 for a place outside the
        // area.
        return card.smallAddress != null && card.smallAddress.id != -1;
    }

    private static int icon(RegisterCardFragment card) {
        // Compares drawables by the resource they were inflated from, since the drawable objects
        // themselves differ.
        return shadowOf(card.binding.searchIcon.getDrawable()).getCreatedFromResId();
    }

    private static void type(EditText field, String keys) {
        // Appending one character at a time fires the field's text-change listeners once per key,
        // as typing would.
        for (char c : keys.toCharArray()) field.append(String.valueOf(c));
    }

    private static void set(LoginActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String errorOf(LoginActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Returns null when the layout shows no error, so callers can tell "no error" apart from
        // an empty message.
        return error == null ? null : error.toString();
    }
}

/*
 * Tests the cards screen under Robolectric against the server that Flow.server() sets up before
 * each test. Each test logs in, opens CardActivity from the intent MainActivity's drawer started,
 * and then drives CardFormFragment through tap and save. It checks both the rows in cardsLL and
 * Application's card list. tap finds rows by a tag equal to the card id, and save waits on the
 * card count, so the fixture ids (1 and 2 for the first account, 3 for the second) and counts are
 * what the assertions rest on.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.model.Card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cards: list, new card form, rename or make main, delete. */
@RunWith(RobolectricTestRunner.class)
public class CardJobTest {
    private static final String CLAIRE = "claire.martin@example.com", PASS = "Menage2024";
    private CardActivity activity;

    @Before
    public void setUp() {
        Flow.server();
    }

    /** Logs in and opens the cards screen from MainActivity's drawer. */
    private void open(String email, String pass) {
        MainActivity main = Flow.main(email, pass).get();
        main.findViewById(R.id.nav_payment).performClick();
        // The drawer click only records the intent on MainActivity's shadow, so building
        // CardActivity from getNextStartedActivity is what actually opens the screen with the
        // drawer's extras.
        activity = Robolectric.buildActivity(CardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Flow.idle();
    }

    /** Opens the form from a list row (card id) or the new-card button (0). */
    private CardFormFragment tap(int cardId) {
        // An id with no row makes findViewWithTag return null and the click throw, and 0 is taken
        // for the new-card button, so a card whose id is 0 could never be tapped.
        View v = cardId == 0 ? activity.findViewById(R.id.btnNew) : activity.findViewById(R.id.cardsLL).findViewWithTag(cardId);
        v.performClick();
        Flow.idle();
        // The result is null if the click added no fragment under the tag "card", and callers
        // would then fail on f.binding.
        return (CardFormFragment) activity.getSupportFragmentManager().findFragmentByTag("card");
    }

    private void save(CardFormFragment f, View button, int cards) {
        button.performClick();
        // Both conditions are needed: for a rename the count is already 3 before the click, so
        // only the detach check makes the wait cover the save.
        Flow.until(() -> Application.getInstance().getCards().size() == cards && !f.isAdded());
    }

    private static Card card(int id) {
        for (Card c : Application.getInstance().getCards()) if (c.getId() == id) return c;
        return null;
    }

    private static void assertOnlyMain(int id) {
        // Checks every card, so this fails unless exactly the given card is main; the message
        // names the card that broke the rule.
        for (Card c : Application.getInstance().getCards()) assertEquals("card " + c.getId(), c.getId() == id, c.isMain());
    }

    @Test
    public void addsRenamesAndDeletesACard() {
        open(CLAIRE, PASS);
        // Fixture rows: card 2 shows its masked last four and is not main, while card 1 starts as
        // main.
        View row = activity.findViewById(R.id.cardsLL).findViewWithTag(2);
        assertEquals("**** 4444", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals(R.drawable.mastercard, shadowOf(((ImageView) row.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.ivDefault).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardsLL).findViewWithTag(1).findViewById(R.id.ivDefault).getVisibility());

        CardFormFragment f = tap(0);
        f.binding.nameInput.setText("Nouvelle");
        // Typing digit by digit runs the field's per-keystroke formatting, which must yield groups
        // of four such as "4111 1111 1111 1111".
        for (char c : "4111111111111111".toCharArray()) f.binding.numberInput.append(String.valueOf(c));
        assertEquals("4111 1111 1111 1111", f.binding.numberInput.getText().toString());
        f.binding.cvcInput.setText("123");
        f.binding.dateInput.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, which the field shows as "05/2031".
        picker.updateDate(2031, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        assertEquals("05/2031", f.binding.dateInput.getText().toString());
        f.binding.mainCheckBox.setChecked(true);
        // The two fixture cards plus the new one make 3, and get(2) below assumes that the new
        // card is appended last.
        save(f, f.binding.btnSave, 3);
        Card added = Application.getInstance().getCards().get(2);
        assertEquals("1111", added.getLast4());
        // Saving the new card as main must take the flag away from card 1.
        assertOnlyMain(added.getId());
        View newRow = activity.findViewById(R.id.cardsLL).findViewWithTag(added.getId());
        assertEquals(R.drawable.visa, shadowOf(((ImageView) newRow.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, newRow.findViewById(R.id.ivDefault).getVisibility());

        f = tap(2);
        f.binding.nameInput.setText("Carte société");
        f.binding.mainCheckBox.setChecked(true);
        // The count stays at 3 for a rename; card 2 now takes main from the new card.
        save(f, f.binding.btnSave, 3);
        assertEquals("Carte société", card(2).getName());
        assertOnlyMain(2);

        f = tap(added.getId());
        // The new card is no longer main, so it can be deleted, and the count drops from 3 to 2.
        save(f, f.binding.btnDelete, 2);
        assertNull(card(added.getId()));

        // Logging in again reloads the cards, so the last checks read what the server kept rather
        // than local edits.
        Flow.login(CLAIRE, PASS);
        assertEquals(2, Application.getInstance().getCards().size());
        assertEquals("Carte société", card(2).getName());
        assertOnlyMain(2);
    }

    @Test
    public void eachCheckShowsItsErrorAndARefusedCardDoesNotJoin() {
        open(CLAIRE, PASS);
        CardFormFragment f = tap(0);
        // A two-group number, a two-digit CVC and no date should fail all three checks at once;
        // the dialog that save opens is dismissed before the field errors are read.
        f.binding.numberInput.setText("4111 1111");
        f.binding.cvcInput.setText("12");
        f.binding.btnSave.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(activity.getString(R.string.err_card), f.binding.cardLayout.getError());
        assertEquals(activity.getString(R.string.err_cvv), f.binding.cvcLayout.getError());
        assertEquals(activity.getString(R.string.err_expiration), f.binding.dateLayout.getError());

        // All the form's own checks pass, as the null errors show, yet the server refuses this
        // number: the list stays at 2 and the form stays open.
        f.binding.numberInput.setText("4111 1111 1111 1112");
        f.binding.cvcInput.setText("123");
        f.binding.dateInput.setText("05/2031");
        f.binding.btnSave.performClick();
        assertNull(f.binding.cardLayout.getError());
        assertNull(f.binding.dateLayout.getError());
        // The refusal arrives asynchronously, so the test waits for the dialog to close before it
        // reads the list.
        Flow.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Application.getInstance().getCards().size());
        assertTrue(f.isAdded());
    }

    @Test
    public void anExistingCardIsLockedAndTheLastOneCannotBeDeleted() {
        open("paul.durand@example.com", "Nettoyage2024");
        // This account holds a single card, 3, so its form shows the number masked and locked, and
        // delete is hidden because the last card cannot go.
        CardFormFragment f = tap(3);
        assertEquals("**** 1881", f.binding.numberInput.getText().toString().trim());
        assertEquals("03/2031", f.binding.dateInput.getText().toString());
        assertFalse(f.binding.numberInput.isEnabled());
        assertFalse(f.binding.dateInput.isEnabled());
        assertFalse(f.binding.cvcInput.isEnabled());
        assertEquals(View.GONE, f.binding.btnDelete.getVisibility());
        f.binding.nameInput.setText("Perso");
        // The count stays at 1; only the name changes, and the card remains main.
        save(f, f.binding.btnSave, 1);
        assertEquals("Perso", card(3).getName());
        assertOnlyMain(3);
    }
}

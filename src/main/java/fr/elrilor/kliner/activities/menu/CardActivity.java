/*
 * Hosts the card screens in R.id.container. It starts with the card list and, when the list
 * reports a chosen card, pushes a card form onto the back stack. A nonzero id opens the form in
 * update mode for that card, and 0 opens it in create mode. Any action reported by the form goes
 * back one step.
 */
package fr.elrilor.kliner.activities.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.util.ViewHelper;

public class CardActivity extends AppCompatActivity implements CardFormListener, CardListListener {
    @Override
    public void onAction(int action) {
        // The action value is ignored. With the form on the back stack, going back returns to the
        // list.
        onBackPressed();
    }

    @Override
    public void onCardChosen(int cardId) {
        if(cardId != 0) {
            ViewHelper.createDisplayer(this)
                    .setContainerId(R.id.container)
                    .setAddToBackStack(true)
                    .show(CardFormFragment.newInstance("update", cardId), "card");
        } else {
            ViewHelper.createDisplayer(this)
                    .setContainerId(R.id.container)
                    .setAddToBackStack(true)
                    .show(CardFormFragment.newInstance("create", cardId), "card");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        // The list is not added to the back stack, so it stays as the bottom screen under any
        // form.
        ViewHelper.createDisplayer(this)
                .setContainerId(R.id.container)
                .setAddToBackStack(false)
                .show(new CardListFragment(), "cardList");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the application's current context each time it returns to the
        // foreground.
        Application.getInstance().setContext(this);
    }
}

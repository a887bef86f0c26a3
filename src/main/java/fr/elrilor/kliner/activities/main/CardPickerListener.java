/*
 * Receives choices from the card picker dialog that MainPresenter.showCardsDialog builds, either
 * opening the card screen or storing a card on the activity.
 */
package fr.elrilor.kliner.activities.main;

import android.content.Intent;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.activities.menu.CardActivity;
import fr.elrilor.kliner.activities.menu.CardListListener;
import fr.elrilor.kliner.model.Card;

class CardPickerListener implements CardListListener {

    MainPresenter owner;

    CardPickerListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onAction(int id) {
        // Opens the card screen whatever id is given.
        Intent intent = new Intent(owner.activity,
                CardActivity.class);
        owner.activity.startActivity(intent);
    }

    @Override
    public void onCardChosen(int cardId) {
        // The first card whose id matches becomes selectedCard and refreshes the card row; no
        // match leaves the selection as it was.
        for (Card card : Application.getInstance().getCards()) {
            if (card.getId() == cardId) {
                owner.activity.selectedCard = card;
                owner.updateCardView();
                break;
            }
        }
    }
}

/*
 * Callbacks a card-and-address screen raises when leaving with an action code, or when saving or
 * updating a card with its address.
 */
package fr.elrilor.kliner.activities.login;

import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.SmallAddress;

public interface CardAddressListener {
    void onBackClicked(int action);
    void onCardSaved(Card card, SmallAddress address);
    void onCardUpdated(Card card,SmallAddress address);

}

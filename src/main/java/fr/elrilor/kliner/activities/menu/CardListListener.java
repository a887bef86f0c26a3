/*
 * Receives a chosen card id or an action code from card lists.
 */
package fr.elrilor.kliner.activities.menu;

public interface CardListListener
{
	void onCardChosen(int id);

	void onAction(int type);
}

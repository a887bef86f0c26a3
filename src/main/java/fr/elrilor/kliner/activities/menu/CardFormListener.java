/*
 * Lets CardFormFragment pass integer action codes to its host.
 */
package fr.elrilor.kliner.activities.menu;

public interface CardFormListener
{
	void onAction(int type);
}

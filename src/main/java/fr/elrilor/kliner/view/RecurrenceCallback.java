/*
 * Tells a listener when a row's time is set or cleared.
 */
package fr.elrilor.kliner.view;

public interface RecurrenceCallback {

    void onRecurrenceChanged();

    void onRecurrenceCleared();
}

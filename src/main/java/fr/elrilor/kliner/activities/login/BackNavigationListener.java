/*
 * Lets a fragment's host handle back clicks, given an int step.
 */
package fr.elrilor.kliner.activities.login;

public interface BackNavigationListener {
    void onBackClicked(int step);
}

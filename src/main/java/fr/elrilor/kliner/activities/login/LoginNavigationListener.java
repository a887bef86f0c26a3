/*
 * Lets a component ask its host to display the login screen.
 */
package fr.elrilor.kliner.activities.login;

public interface LoginNavigationListener {
    void showLogin();
}

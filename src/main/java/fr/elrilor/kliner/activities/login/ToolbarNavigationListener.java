/*
 * Passes toolbar navigation clicks on RegisterFragment to the host as onBackClicked(1), ignoring
 * them once onDetach has cleared the listener.
 */
package fr.elrilor.kliner.activities.login;

import android.view.View;

class ToolbarNavigationListener implements View.OnClickListener {
    private final RegisterFragment fragment;

    ToolbarNavigationListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if ( this.fragment.listener != null) {
            this.fragment.listener.onBackClicked(1);
        }
    }
}

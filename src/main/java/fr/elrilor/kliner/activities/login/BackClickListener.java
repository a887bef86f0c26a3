package fr.elrilor.kliner.activities.login;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    BackClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other handlers, this one goes through getActivity() rather than listener, so it
        // has no null check.
        this.fragment.getActivity().onBackPressed();
    }
}

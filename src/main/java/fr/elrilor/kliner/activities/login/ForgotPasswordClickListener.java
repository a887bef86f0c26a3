package fr.elrilor.kliner.activities.login;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener  {
    private final LoginFragment fragment;

    ForgotPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // listener is null after onDetach(), so a click arriving then is ignored.
        if (this.fragment.listener !=  null)
            this.fragment.listener.onForgotPassword();
    }
}

package fr.elrilor.kliner.activities.login;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    RegisterClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This is ignored while listener is null, which it is after onDetach() clears it.
        if (this.fragment.listener != null)
            this.fragment.listener.onRegister();
    }
}

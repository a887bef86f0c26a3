/*
 * Validates the login form on click and, if the network is available, starts a LoginTask with the
 * email and password that reports back through the fragment's loginCallback. Without a network it
 * calls that callback's onNoConnection directly.
 */
package fr.elrilor.kliner.activities.login;

import android.view.View;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.LoginTask;
import fr.elrilor.kliner.util.FieldValidator;

class LoginClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // The non-short-circuit & runs both validators, so the password field still shows its own
        // error when the email is already invalid.
        boolean canLogin = FieldValidator.validateEmail(this.fragment.getActivity(), this.fragment.emailInput, this.fragment.emailLayout, this.fragment.getString(R.string.err_msg_email))
                & FieldValidator.validateMinLength(this.fragment.getActivity(), this.fragment.passwordInput, this.fragment.passwordLayout, this.fragment.getString(R.string.err_msg_password)
        );
        if (canLogin) {
            if (ApiRequests.isNetworkAvailable(this.fragment.getActivity())) {
                new LoginTask(this.fragment.getActivity(), this.fragment.loginCallback, false).execute(this.fragment.emailInput.getText().toString(), this.fragment.passwordInput.getText().toString());

            } else {
                this.fragment.loginCallback.onNoConnection();
            }

        }
    }
}

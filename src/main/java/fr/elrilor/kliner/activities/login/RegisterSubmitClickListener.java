/*
 * Handles the register button of RegisterFragment: after a network check it validates all six form
 * fields and, if each passes, hands their text to the host's onRegisterSubmit. Nothing reaches the
 * host when the network check fails, any field fails, or the fragment has been detached.
 */
package fr.elrilor.kliner.activities.login;

import android.view.View;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.util.FieldValidator;

class RegisterSubmitClickListener implements View.OnClickListener  {
    private final RegisterFragment fragment;

    RegisterSubmitClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View btnClicked) {
        // When this returns false the click ends here and no field is validated.
        if ( ApiRequests.isNetworkAvailableOrShowError(this.fragment.getActivity(), btnClicked) ){


            // The non-short-circuit & evaluates every validator, so a single click marks each
            // invalid field at once; for example a bad email and an empty name both get their
            // errors.
            boolean isValidated = FieldValidator.validateEmail(this.fragment.getActivity(), this.fragment.emailInput, this.fragment.emailLayout, this.fragment.getString(R.string.err_msg_email))
                    & FieldValidator.validateMinLength(this.fragment.getActivity(), this.fragment.passwordInput, this.fragment.passwordLayout, this.fragment.getString(R.string.err_msg_password))
                    & FieldValidator.validatePasswordMatch(this.fragment.getActivity(), this.fragment.passwordConfirmInput, this.fragment.passwordConfirmLayout, this.fragment.passwordInput.getText().toString(), this.fragment.getString(R.string.err_msg_password))
                    & FieldValidator.validateNotEmpty(this.fragment.getActivity(), this.fragment.nameInput, this.fragment.nameLayout, this.fragment.getString(R.string.err_msg_name))
                    & FieldValidator.validateNotEmpty(this.fragment.getActivity(), this.fragment.familyInput, this.fragment.familyLayout, this.fragment.getString(R.string.err_msg_family))
                    & FieldValidator.validateMobilePhone(this.fragment.getActivity(), this.fragment.mobileInput, this.fragment.mobileLayout, this.fragment.getString(R.string.err_mobile));

            if (isValidated) {
                if (this.fragment.listener != null) {
                    // The order must match onRegisterSubmit(family, name, mobile, email,
                    // password); all are Strings, so swapping two would still compile.
                    this.fragment.listener.onRegisterSubmit(this.fragment.familyInput.getText().toString(),
                            this.fragment.nameInput.getText().toString(),
                            this.fragment.mobileInput.getText().toString(),
                            this.fragment.emailInput.getText().toString(),
                            this.fragment.passwordInput.getText().toString());
                }
            }


        }

    }
}

/*
 * Reports the progress of a login request to LoginFragment: onStart shows a progress dialog stored
 * in the fragment, and onSuccess or onError dismisses it before notifying the host or toasting the
 * error message.
 */
package fr.elrilor.kliner.activities.login;

import android.app.ProgressDialog;
import android.widget.Toast;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.Response;

class LoginCallback implements ApiCallback {
    private final LoginFragment fragment;

    LoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getActivity().getString(R.string.loading));
        // Not cancelable, so the dialog stays up until onSuccess or onError dismisses it.
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();

    }
    @Override
    public void onSuccess(Response response) {
        fragment.progressDialog.dismiss();
        if (fragment.listener != null)
            fragment.listener.onLoginSuccess();

    }
    @Override
    public void onError(String errorMess, Response response) {
        fragment.progressDialog.dismiss();
        Toast toast = Toast.makeText(fragment.getActivity(), errorMess, Toast.LENGTH_SHORT);
        toast.show();

    }

    @Override
    public void onNoConnection() {
        // Nothing is dismissed here; when LoginClickListener calls this directly, no request was
        // started and no dialog is showing.
        Toast toast = Toast.makeText(fragment.getActivity(), R.string.msg_no_network, Toast.LENGTH_SHORT);
        toast.show();

    }
}

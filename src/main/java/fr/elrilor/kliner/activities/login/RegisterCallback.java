/*
 * API callback for RegisterFragment that only reacts to failures: an error reply is shown as a
 * toast with its message, and a missing connection shows the no-network toast.
 */
package fr.elrilor.kliner.activities.login;

import android.widget.Toast;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.Response;

class RegisterCallback implements ApiCallback {
    private final RegisterFragment fragment;

    RegisterCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Intentionally empty, like onSuccess: no progress or result is shown for registration here.
     */
    @Override
    public void onStart() {

    }
    @Override
    public void onSuccess(Response response) {

    }
    @Override
    public void onError(String errorMess, Response response) {
        Toast toast = Toast.makeText(fragment.getActivity(), errorMess, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onNoConnection() {
        Toast toast = Toast.makeText(fragment.getActivity(), R.string.msg_no_network, Toast.LENGTH_SHORT);
        toast.show();
    }
}

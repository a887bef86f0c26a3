/*
 * Shows the intro layout and forwards skipping to the host's showLogin. The host is captured in
 * onAttach and dropped in onDetach, so skipIntro does nothing while the fragment is detached.
 */
package fr.elrilor.kliner.activities.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.elrilor.kliner.R;

/**
 * First screen of LoginActivity. Its buttons call LoginActivity's skipIntro and goRegister through
 * android:onClick; skipping leads to the login form through the host's LoginNavigationListener.
 */
public class IntroFragment extends Fragment {
    /**
     * Set in onAttach and set back to null in onDetach, which is why skipIntro checks it before
     * use.
     */
    LoginNavigationListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    // The host context has to implement the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time with a RuntimeException naming the
        // context, not later at the first click.
        if (context instanceof LoginNavigationListener) {
            listener = (LoginNavigationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginNavigationListener");
        }
    }

    /**
     * Takes a View so it has the signature of an onClick handler. Once detached it does nothing.
     */
    public void skipIntro(View view) {
        if (listener != null) {
            listener.showLogin();
        }
    }

    // Releases the listener
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

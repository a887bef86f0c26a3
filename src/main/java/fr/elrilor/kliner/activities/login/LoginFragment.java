/*
 * Login screen fragment: onAttach takes the host as its LoginFragmentListener, onCreate reads the
 * menu-type flag from the arguments, and onViewCreated binds the form fields and wires the click
 * handlers. The handler classes read the package-visible fields directly and report to the host
 * through listener, while login results come back through loginCallback. onDetach clears listener,
 * which is why the handlers check it for null.
 */
package fr.elrilor.kliner.activities.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.util.ViewHelper;

public class LoginFragment extends Fragment {
    /**
     * Argument key for the boolean read in onCreate; when true, setupViews leaves the back button
     * without a click handler or ripple.
     */
    public static String ARG_IS_MENU_TYPE = "isMenuType";
    ApiCallback loginCallback;
    EditText emailInput;
    EditText passwordInput;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    /**
     * Created and shown by LoginCallback.onStart and dismissed by its onSuccess and onError.
     */
    ProgressDialog progressDialog;
    LoginFragmentListener listener;
    /**
     * Stays false when no arguments are given, so the back button is wired by default.
     */
    boolean isMenuType = false;

    private void createCallback() {
        loginCallback = new LoginCallback(this);
    }

    private void setupViews(View view) {
        // Only the non-menu variant has a working back button; in the menu variant it is left
        // untouched.
        if (!isMenuType) {
            LinearLayout backBtn = (LinearLayout) view.findViewById(R.id.ivBack);
            backBtn.setOnClickListener(new BackClickListener(this));
            ViewHelper.addRippleWithRadius(backBtn);
        }
        TextView forgotPasswordBtn = (TextView) view.findViewById(R.id.btnForgotPass);
        // The underline span covers the whole text, from index 0 to its length, so the
        // forgot-password label reads as a link.
        SpannableString forgotPasswordText = new SpannableString(forgotPasswordBtn.getText());
        forgotPasswordText.setSpan(new UnderlineSpan(), 0, forgotPasswordBtn.getText().length(), 0);
        forgotPasswordBtn.setText(forgotPasswordText);
        forgotPasswordBtn.setOnClickListener(new ForgotPasswordClickListener(this));
        Button regBtn = (Button) view.findViewById(R.id.btnReg);
        regBtn.setOnClickListener(new RegisterClickListener(this));
        Button loginBtn = (Button) view.findViewById(R.id.llLogin);
        loginBtn.setOnClickListener(new LoginClickListener(this));
        ViewHelper.addRippleWithRadius(loginBtn);
        ViewHelper.addRippleWithRadius(forgotPasswordBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    // The host context has to implement the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginFragmentListener) {
            listener = (LoginFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    // Reads the menu flag from the fragment arguments
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (getArguments() != null) {
            isMenuType = getArguments().getBoolean(ARG_IS_MENU_TYPE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        emailInput = (EditText) view.findViewById(R.id.etEmail);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        setupViews(view);
        // LoginClickListener reads loginCallback only when clicked, so creating it after the
        // listeners are attached is enough.
        createCallback();
    }

    // Releases the listener
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}

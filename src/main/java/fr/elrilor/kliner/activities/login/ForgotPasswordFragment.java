/*
 * Screen that asks for an email address and requests a password-reset mail for it. The host
 * activity is captured in onAttach as the back-navigation target and dropped in onDetach.
 * onViewCreated wires the back and submit buttons and builds the ApiCallback that reports the
 * request's outcome as toasts. The submit handler validates the field first and calls the API only
 * when validation passes.
 */
package fr.elrilor.kliner.activities.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.util.FieldValidator;
import fr.elrilor.kliner.util.ViewHelper;

public class ForgotPasswordFragment extends Fragment {
    EditText emailField;
    ApiCallback mailPassListener;
    TextInputLayout emailLayout;
    BackNavigationListener navigationListener;

    public static String MENU_TYPE_KEY = "isMenuType";
    private void initMailPassListener() {
        // Built at the end of onViewCreated. The submit click handler reads this field only when
        // clicked, so the callback exists before any request can be sent.
        mailPassListener = new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response serverResponse) {
                // Reads the email field again at response time, so the toast shows whatever the
                // field holds then, inserted into the format string's placeholder.
                Toast.makeText(getActivity(), String.format(getString(R.string.mail_pass_msg_done), emailField.getText().toString()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message, Response serverResponse) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoConnection() {
                Toast.makeText(getActivity(), R.string.msg_no_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_pass, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement BackNavigationListener; any other context makes attachment fail
        // with a RuntimeException.
        if (context instanceof BackNavigationListener) {
            navigationListener = (BackNavigationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText) view.findViewById(R.id.etEmail);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);

        LinearLayout backBtn = (LinearLayout) view.findViewById(R.id.ivBack);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach, so a click arriving once the fragment is
                // detached does nothing; 2 is the step passed to the host.
                if (navigationListener != null) {
                    navigationListener.onBackClicked(2);
                }
            }
        });

        Button mailPassButton = (Button)  view.findViewById(R.id.btnMailPass);

        mailPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateEmail gets the layout and error text so it can flag the field itself; a
                // false result skips the request entirely.
                if (FieldValidator.validateEmail(getActivity(), emailField, emailLayout, getString(R.string.err_msg_email))) {
                    ApiRequests.forgotPassword(emailField.getText().toString(), getActivity(), mailPassListener, true);
                }
            }
        });

        ViewHelper.addRippleWithRadius(mailPassButton);
        ViewHelper.addRippleWithRadius(backBtn);

        initMailPassListener();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
    }
}

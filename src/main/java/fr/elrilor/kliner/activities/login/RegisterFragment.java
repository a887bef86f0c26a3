/*
 * Registration form fragment: onAttach takes the host as its RegisterFragmentListener,
 * onViewCreated binds the six text fields and their input layouts, sets up the toolbar and wires
 * the register button, and onActivityCreated puts the window into pan mode for the keyboard.
 * RegisterSubmitClickListener and ToolbarNavigationListener read the package-visible fields
 * directly and report to the host through listener. onDetach clears listener, so both check it for
 * null before calling.
 */
package fr.elrilor.kliner.activities.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.util.ViewHelper;

public class RegisterFragment extends Fragment {
    public static String ARG_IS_MENU_TYPE = "isMenuType";
    EditText emailInput;
    EditText passwordInput;
    EditText nameInput;
    EditText familyInput;
    EditText mobileInput;
    EditText passwordConfirmInput;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    ApiCallback callback;
    RegisterFragmentListener listener;

    TextInputLayout passwordConfirmLayout;
    TextInputLayout nameLayout;
    TextInputLayout familyLayout;
    TextInputLayout mobileLayout;

    boolean hasSubmitted = false;

    private void initRegisterCallback() {
        callback = new RegisterCallback(this);
    }

    /**
     * Sets the title on a TextView inside the toolbar layout and makes the navigation icon report
     * action 1 to the host through ToolbarNavigationListener.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar =(Toolbar) view.findViewById(R.id.toolbar1);
        TextView titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleText.setText(R.string.register_title);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    // The host context has to implement the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterFragmentListener) {
            listener = (RegisterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Each EditText is paired with its TextInputLayout; RegisterSubmitClickListener passes
        // each pair to a FieldValidator so errors appear on the matching layout, including the
        // confirm layout for the password-match check.
        emailInput = (EditText) view.findViewById(R.id.etEmail);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        nameInput = (EditText) view.findViewById(R.id.etName);
        familyInput = (EditText) view.findViewById(R.id.etFamily);
        mobileInput = (EditText) view.findViewById(R.id.etMobile);
        passwordConfirmInput = (EditText) view.findViewById(R.id.etPasswordConfirm);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        passwordConfirmLayout= (TextInputLayout) view.findViewById(R.id.input_layout_password_confirm);
        nameLayout= (TextInputLayout) view.findViewById(R.id.input_layout_name);
        familyLayout= (TextInputLayout) view.findViewById(R.id.input_layout_family);
        mobileLayout= (TextInputLayout) view.findViewById(R.id.input_layout_mobile);
        initState();
        setupToolbar(view);

        // The submit listener reads the bound fields only at click time, so the lookups above only
        // have to happen before the first click.
        Button registerBtn = (Button) view.findViewById(R.id.btnReg);
        RegisterSubmitClickListener registerSubmitClickListener = new RegisterSubmitClickListener(this);
        registerBtn.setOnClickListener(registerSubmitClickListener);
        initRegisterCallback();
        ViewHelper.addRippleWithRadius(registerBtn);
    }

    public void initState() {
    }

    // Releases the listener
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // Pans the window so the focused field stays visible above the keyboard
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Needs the activity's window, which is why this runs in onActivityCreated and not in
        // onAttach or onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}

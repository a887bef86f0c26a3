/*
 * Hosts the login flow: an intro screen, login, password reset and a two-step registration. Each
 * screen is shown as a fragment in the container view and pushed onto the back stack, except the
 * intro. Fragments call back through the listener interfaces it implements. Registration fills a
 * RegisterUser created in onRegister: first with identity fields from onRegisterSubmit, then with
 * one card and address from onCardSaved, which sends it to the API. A successful register response
 * is stored in Application and followed by a LoginTask. Every successful login, including the
 * automatic one in onCreate from saved credentials, ends in onLoginSuccess, which opens
 * MainActivity and closes this activity.
 */
package fr.elrilor.kliner.activities.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.LoginTask;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.RegisterUser;
import fr.elrilor.kliner.model.RegisterUserResponse;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.GoogleApiConnector;
import fr.elrilor.kliner.util.ResolutionListener;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;

public class LoginActivity extends AppCompatActivity implements BackNavigationListener, LoginNavigationListener, LoginFragmentListener, CardAddressListener, RegisterFragmentListener, ResolutionListener {

    /**
     * Per LatLngBounds, the first point is the southwest corner and the second the northeast one.
     */
    public static final LatLngBounds FRANCE_BOUNDS = new LatLngBounds(new LatLng(42.708647, -5.691245), new LatLng(51.011152, 8.447259));
    FrameLayout container;
    IntroFragment introFragment = null;
    RegisterFragment registerFragment;
    RegisterCardFragment registerCardFragment;

    ApiCallback registerListener;
    ApiCallback loginListener;

    ProgressDialog progressDialog;
    RegisterUser registerUser = null;

    GoogleApiConnector placesApi;
    public com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Takes a View so it fits a click handler signature; the view is ignored, and nothing happens
     * while introFragment is null.
     */
    public void skipIntro(View view) {
        if (introFragment != null) {
            introFragment.skipIntro(null);
        }
    }

    private void initListeners() {
        registerListener = new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response serverResponse) {
                // The body is parsed as RegisterUserResponse, and its user, cards and addresses
                // are stored in Application before logging in. The login uses the response's email
                // but the password kept in registerUser from the form.
                RegisterUserResponse registerResponse = ApiRequests.createGson().fromJson(serverResponse.body, RegisterUserResponse.class);
                Application.getInstance().setUser(registerResponse);
                Application.getInstance().setCards(registerResponse.cards);
                Application.getInstance().setAddresses(registerResponse.addresses);

                LoginTask loginTask = new LoginTask(LoginActivity.this, loginListener, false, false);
                loginTask.execute(registerResponse.getEmail(), registerUser.getPassword());

            }

            @Override
            public void onError(String message, Response serverResponse) {
                // A 402 status gets a card-specific message; any other status, or a missing
                // response, gets the generic server error.
                if (serverResponse != null && serverResponse.statusCode == 402) {
                    UiHelper.showSnackbar(LoginActivity.this, getString(R.string.err_card_from_server));
                } else {
                    UiHelper.showSnackbar(LoginActivity.this, getString(R.string.server_error));
                }
            }

            @Override
            public void onNoConnection() {

            }
        };

        loginListener = new ApiCallback() {
            @Override
            public void onStart() {
                // A new non-cancelable dialog is created per login attempt and dismissed in
                // onSuccess or onError.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(Response serverResponse) {
                progressDialog.dismiss();
                onLoginSuccess();
            }

            @Override
            public void onError(String message, Response serverResponse) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoConnection() {
                Toast.makeText(LoginActivity.this, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onBackClicked(int step) {
        onBackPressed();
    }


    @Override
    public void onDialogDismissed(DialogInterface dialogInterface) {
        // Clears the connector's flag once the error dialog closes; this relies on placesApi
        // having been created at the end of onCreate.
        placesApi.resolvingError = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("Places", "connected");
    }

    @Override
    public void onCardSaved(Card card, SmallAddress address) {

        // Clearing before adding leaves exactly one card, one address id and one full address, so
        // saving again replaces rather than appends. registerUser must already exist, which
        // onRegister ensures.
        registerUser.cards.clear();
        registerUser.getAddresses().clear();
        registerUser.getFullAddresses().clear();

        registerUser.cards.add(card);
        registerUser.getAddresses().add(address.id);
        registerUser.getFullAddresses().add(address);

        ApiRequests.register(registerUser, LoginActivity.this, registerListener, true);
    }


    @Override
    public void onRegisterSubmit(String lastName, String firstName, String phone, String email, String password) {
        // Requires registerUser from onRegister; the fields are only stored here and are sent
        // later by onCardSaved.
        registerUser.setLastName(lastName);
        registerUser.setFirstName(firstName);
        registerUser.setPhone(phone);
        registerUser.setEmail(email);
        registerUser.setPassword(password);

        registerCardFragment = new RegisterCardFragment();

        ViewHelper.createDisplayer(this)
                .setContainerId(R.id.container)
                .setAddToBackStack(true)
                .show(registerCardFragment, "registerCard");
    }

    @Override
    public void onConnectionError(int cause) {
        Log.e("Places", "Suspended");
    }


    @Override
    public void onCardUpdated(Card card, SmallAddress address) {
        // Either value may be null, in which case its list stays empty; the address id list is
        // left untouched.
        registerUser.cards.clear();
        registerUser.getFullAddresses().clear();

        if (card != null) {
            registerUser.cards.add(card);
        }
        if (address != null) {
            registerUser.getFullAddresses().add(address);
        }
    }

    @Override
    public void showLogin() {
        ViewHelper.createDisplayer(this)
                .setContainerId(R.id.container)
                .setAddToBackStack(true)
                .show(new LoginFragment(), "login");
    }


    public void goRegister(View view) {
        onRegister();
    }

    @Override
    public void onLoginSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An incoming com.parse.Data extra is forwarded so MainActivity receives it; finish() then
        // removes this activity, so back does not return to login.
        String parseData = getIntent().getStringExtra("com.parse.Data");

        if (parseData != null) {
            intent.putExtra("com.parse.Data", parseData);
        }
        startActivity(intent);
        finish();
    }

    public RegisterUser getRegisterUser() {
        return registerUser;
    }

    @Override
    public void onForgotPassword() {
        ViewHelper.createDisplayer(this)
                .setContainerId(R.id.container)
                .setAddToBackStack(true)
                .show(new ForgotPasswordFragment(), "forgot");
    }

    @Override
    public void onRegister() {
        registerFragment = new RegisterFragment();
        // A fresh RegisterUser on each visit discards data from any earlier registration attempt.
        registerUser = new RegisterUser();

        ViewHelper.createDisplayer(this)
                .setContainerId(R.id.container)
                .setAddToBackStack(true)
                .show(registerFragment, "register");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        placesApi.onActivityResult(requestCode, resultCode);
    }


    @Override
    public void onBackPressed() {
        // The card fragment gets a chance to clean up before the back stack pops; clearing the
        // field means later back presses skip this step.
        if (registerCardFragment != null) {
            registerCardFragment.handleBack();
            registerCardFragment = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.getInstance().setContext(null);
        setContentView(R.layout.activity_login);
        container = (FrameLayout) findViewById(R.id.container);


        introFragment = new IntroFragment();

        String lastEmail = AppPreferences.getPreferences(this).getString("user", null);
        String lastPass = AppPreferences.getPreferences(this).getString("pass", null);

        // Listeners must exist before the automatic login below hands loginListener to a
        // LoginTask.
        initListeners();

        // Log in automatically with the saved credentials
        if (lastEmail != null && lastPass != null) {
            // Without a network, the callback's no-connection path runs directly instead of
            // starting the task.
            if (ApiRequests.isNetworkAvailable(this)) {
                LoginTask loginTask = new LoginTask(this, loginListener, false);
                loginTask.execute(lastEmail, lastPass);
            } else {
                loginListener.onNoConnection();
            }
        }

        boolean showLogin = getIntent().getBooleanExtra("logout", false);

        // The logout extra opens the login fragment directly; otherwise the intro is shown as the
        // root entry and not added to the back stack.
        if (showLogin) {
            showLogin();
        } else {
            ViewHelper.createDisplayer(this)
                    .setContainerId(container.getId())
                    .setAddToBackStack(false)
                    .show(introFragment, "intro");
        }

        // Created last; onActivityResult and onDialogDismissed use placesApi, and its client is
        // exposed publicly through googleApiClient.
        placesApi = new GoogleApiConnector(this, com.google.android.gms.location.places.Places.GEO_DATA_API, this);
        googleApiClient = placesApi.getClient();
    }

}

/*
 * Main ordering screen: it binds its views and hands itself to a MainPresenter, a MapController
 * and an AddressSearchController, which read and change its public and package fields. Choosing a
 * time is delegated to CleaningHoursActivity under request code 1111; a valid result stores the
 * start and the recurrences, then asks the presenter to submit an unpaid order. Back presses are
 * consumed in layers: an open dialog frame, address editing, hour selection, the drawer, and then
 * the default. New intents route address creation and editing to step 3, and send other intents to
 * the presenter's push handling.
 */
package fr.elrilor.kliner.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.menu.SettingsActivity;
import fr.elrilor.kliner.missions.PlaceAutocompleteAdapter;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.model.User;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.GoogleApiConnector;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.view.GaleenCustomShapedImageView;
import fr.elrilor.kliner.view.GaleenSwitchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ProgressDialogListener {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    TextView nameText, titleText, cleanText, sosText, recommendedHoursText, addressSearchTitle;
    ImageView helpIcon, avatar, recommendedHoursArrow, recommendedHoursBottomIcon;
    LinearLayout addressLayout, modeContainer, acceptMissionContainer, addressContainer, addAddressContainer,
            recommendedHoursLayout, selectHoursLayout;
    MainPresenter orderController;
    public AddressSearchController addressManager;
    MapController mapController;
    public GaleenSwitchView switchButton, addressSwitch;
    Spinner addressTypeSpinner, ironingSpinner, cleaningSpinner;
    public AutoCompleteTextView addressSearch;
    public PlaceAutocompleteAdapter adapter;
    FrameLayout blurryEffect, bottomContainer;
    EditText requestedAreaInput;
    public com.google.android.gms.maps.GoogleMap map;
    Button deleteAddressButton;
    LatLng location;
    com.google.android.gms.maps.model.Marker marker;
    /**
     * 1 sends btnContinueOrder to a scheduled order and any other value to an immediate one; it
     * also gates the unpaid flow in onBackPressed.
     */
    int mode = 1;
    public SmallAddress selectedAddress = null;
    Card selectedCard;
    GoogleApiConnector resultDispatcher;
    protected com.google.android.gms.common.api.GoogleApiClient apiClient;

    /**
     * onBackPressed reads and clears these flags; editingAddress is also set by onNewIntent.
     */
    boolean selectingHours = false;
    boolean editingAddress = false;
    /**
     * Null while no start is chosen; it is set from the CleaningHoursActivity result and cleared
     * when that screen returns nothing.
     */
    Calendar startingAt;
    double cleaningHours = 0, ironingHours = 0;

    /**
     * An empty list means a single cleaning; it is replaced by the JSON list from the result, or
     * cleared when none came back.
     */
    ArrayList<Recurrence> recurrences = new ArrayList<>();
    Type recurrenceListType = new TypeToken<List<Recurrence>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bindViews runs first, so the view fields are set before the controllers receive this
        // activity.
        bindViews();
        orderController = new MainPresenter(this);
        mapController = new MapController(this);
        addressManager = new AddressSearchController(this);
        // This local mode shadows the field and holds the value returned by handlePushIntent. Any
        // value other than 1 lets a locked SOS dialog reopen, and any value other than 2 lets a
        // locked rating screen open, both for the saved mission id.
        int mode = orderController.handlePushIntent(getIntent());
        if (mode != 1 && AppPreferences.isLockViewToSosDialog())
            orderController.showProgressDialogWithType(2, true, AppPreferences.getLockedMissionId());
        if (mode != 2 && AppPreferences.isLockViewToRate())
            orderController.openMissionFinished(AppPreferences.getLockedMissionId());
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        titleText = (TextView) findViewById(R.id.tvTitle);
        cleanText = (TextView) findViewById(R.id.tvClean);
        sosText = (TextView) findViewById(R.id.tvSos);
        recommendedHoursText = (TextView) findViewById(R.id.tvRecommendedHours);
        addressSearchTitle = (TextView) findViewById(R.id.tvAddressSearchTitle);
        helpIcon = (ImageView) findViewById(R.id.ivHelp);
        recommendedHoursBottomIcon = (ImageView) findViewById(R.id.ivRecommendedHoursBottom);
        recommendedHoursArrow = (ImageView) findViewById(R.id.ivArrowRecommendedHours);
        recommendedHoursLayout = (LinearLayout) findViewById(R.id.llRecommendedHours);
        selectHoursLayout = (LinearLayout) findViewById(R.id.llSelectHours);
        addressLayout = (LinearLayout) findViewById(R.id.addressLL);
        addressContainer = (LinearLayout) findViewById(R.id.addressLLcontainer);
        addAddressContainer = (LinearLayout) findViewById(R.id.addAddressContainer);
        modeContainer = (LinearLayout) findViewById(R.id.mainModeContainer);
        acceptMissionContainer = (LinearLayout) findViewById(R.id.acceptMissionContainer);
        bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
        switchButton = (GaleenSwitchView) findViewById(R.id.switchButton);
        addressSwitch = (GaleenSwitchView) findViewById(R.id.mainAddress);
        addressTypeSpinner = (Spinner) addAddressContainer.findViewById(R.id.adrTypeSpinner);
        cleaningSpinner = (Spinner) findViewById(R.id.cleaningSpinner);
        ironingSpinner = (Spinner) findViewById(R.id.ironingSpinner);
        deleteAddressButton = (Button) addAddressContainer.findViewById(R.id.btnDeleteAddress);
        requestedAreaInput = (EditText) findViewById(R.id.etRequestedArea);
        blurryEffect = (FrameLayout) findViewById(R.id.blurryEffect);
        nameText = (TextView) findViewById(R.id.tvName);
        avatar = (GaleenCustomShapedImageView) findViewById(R.id.imageView);
    }

    @Override
    public void onFollowClicked() {
        orderController.openMissions(true);
    }

    @Override
    public void onBackClicked() {
        orderController.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is first passed to resultDispatcher with its
        // code and status.
        resultDispatcher.onActivityResult(requestCode, resultCode);

        if (requestCode == 1111) {
            // CleaningHoursActivity sets data only on confirm, so a cancel arrives with null data
            // and falls through to the reset below.
            if (data != null) {
                long startingAtMillis = data.getLongExtra("startingAt", -1);
                if (startingAtMillis != -1) {
                    String gsonRecurrences = data.getStringExtra("recurrences");
                    // No recurrences extra means a single cleaning, so the old list is emptied.
                    if (gsonRecurrences != null) {
                        Gson gson = new Gson();
                        recurrences = gson.fromJson(gsonRecurrences, recurrenceListType);
                    } else
                        recurrences.clear();
                    Log.e("onActivityResult", "startingAt time +" + startingAtMillis);
                    startingAt = Calendar.getInstance();
                    startingAt.setTimeInMillis(startingAtMillis);
                    // Returning here skips the reset, which runs only when no valid start came
                    // back.
                    orderController.submitUnpaidOrder();
                    return;
                }
            }
            // Without a valid start the choice is dropped, and both hour spinners go back to their
            // first item.
            startingAt = null;
            ironingSpinner.setSelection(0);
            cleaningSpinner.setSelection(0);
        }
    }

    @Override
    public void onBackPressed() {
        // While the dialog frame is shown, back does nothing.
        if (findViewById(R.id.dialogFrame).getVisibility() == View.VISIBLE)
            return;
        if (editingAddress) {
            editingAddress = false;
            // Leaving address editing returns to step 1 and calls openSettingsDefault.
            orderController.setStep(1);
            orderController.openSettingsDefault();
        } else if (selectingHours) {
            selectingHours = false;
            // The spinner positions are read before setStep(1) and written back after the hours
            // screen is relaunched.
            int ironingPos = ironingSpinner.getSelectedItemPosition();
            int cleaningPos = cleaningSpinner.getSelectedItemPosition();
            boolean unPaidFlow = false;
            // Presenter step mode 2 together with scheduled mode 1 is the unpaid flow, where back
            // reopens CleaningHoursActivity with the current choice; startingAt must be set on
            // this path.
            if (orderController.stepMode == 2 && mode == 1)
                unPaidFlow = true;
            orderController.setStep(1);
            if (unPaidFlow) {
                Intent intent = new Intent(this, CleaningHoursActivity.class);
                intent.putExtra("startingAt", startingAt.getTimeInMillis());
                if (recurrences.size() > 0)
                    intent.putExtra("recurrences", new Gson().toJson(recurrences));
                // Uses the same request code that onActivityResult handles, so the edited choice
                // comes back there.
                startActivityForResult(intent, 1111);
                ironingSpinner.setSelection(ironingPos);
                cleaningSpinner.setSelection(cleaningPos);
            }
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRecommendedHoursLink:
                orderController.toggleSummary();
                break;

            case R.id.btnDeleteAddress:
                orderController.deleteAddress();
                break;

            case R.id.btnAddAddress:
                orderController.saveAddress();
                break;

            case R.id.btnContinueOrder:
                // Both order kinds need a card; without one, only a snackbar is shown.
                if (selectedCard != null) {
                    if (mode == 1)
                        orderController.submitScheduledOrder();
                    else
                        orderController.submitNow();
                } else
                    UiHelper.showViewSnackbar(findViewById(android.R.id.content), getString(R.string.select_card));
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "new_address" opens step 3 for a new address. "edit_address" needs an
        // "id_address"; when it is absent (-1), the intent is otherwise ignored.
        if (intent.getBooleanExtra("new_address", false)) {
            editingAddress = true;
            orderController.addingAddress = true;
            orderController.setStep(3);
        } else if (intent.getBooleanExtra("edit_address", false)) {
            addressManager.selectedAddressId = intent.getIntExtra("id_address", -1);
            if (addressManager.selectedAddressId != -1) {
                editingAddress = true;
                orderController.addingAddress = false;
                // The address is wrapped as a SmallAddress only when the lookup finds it; the step
                // change and the marker update run either way.
                Address address = addressManager.getSelectedAddress();
                if (address != null)
                    selectedAddress = new SmallAddress(address);
                orderController.setStep(3);
                mapController.showSelectedMarker();
            }
        } else {
            orderController.handlePushIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().setContext(this);
        // getIntent() still returns the starting intent, since onNewIntent does not call
        // setIntent, so that intent is handled again on every resume.
        orderController.handlePushIntent(getIntent());
        // An open dialog frame is hidden unless the SOS lock preference still holds it.
        if (!AppPreferences.isLockViewToSosDialog() && findViewById(R.id.dialogFrame).getVisibility() == View.VISIBLE)
            orderController.hideDialogFrame();
        if (nameText != null) {
            User user = Application.getInstance().getCurrentUser();
            // With no current user the screen closes at once, before any name or avatar is shown.
            if (user == null) {
                finish();
                return;
            }
            String name = user.getFirstName() + " " + user.getLastName();
            nameText.setText(name);
            SettingsActivity.loadAvatar(avatar, this);
        }
    }

    /**
     * Both click handlers only forward the clicked view to the presenter.
     */
    public void onShowCardsClick(View v) {
        orderController.showCardsDialog(v);
    }

    public void onNavigationItemSelected(View v) {
        orderController.onNavigationItemSelected(v);
    }


}

/*
 * Drives the main ordering screen by reading and writing fields of MainActivity, which every
 * helper listener in this package also reaches through its owner's activity field. The screen
 * moves between three steps through setStep: choosing mode and hours (1), reviewing price and card
 * (2) and editing an address (3), each switching container visibility, the toolbar icon and the
 * map marker. Orders and address changes go out through ApiRequests with callback objects that
 * receive this presenter. Progress dialogs are built first and displayed only after a map snapshot
 * is processed, and hideDialogFrame removes them. Push extras stored in preferences are consumed
 * once by handlePushIntent and routed to mission screens.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.menu.CardActivity;
import fr.elrilor.kliner.activities.menu.CardListFragment;
import fr.elrilor.kliner.activities.menu.CardListListener;
import fr.elrilor.kliner.activities.menu.MissionDetailActivity;
import fr.elrilor.kliner.activities.menu.MissionsActivity;
import fr.elrilor.kliner.activities.menu.SettingsActivity;
import fr.elrilor.kliner.activities.menu.WebActivity;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter {

    /**
     * Handed to activity.map.snapshot(...) when a progress dialog is requested; its processing callback
     * is what finally shows progressDialog.
     */
    public com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback snapshotListener = new SnapshotListener(this);

    /**
     * Selects create versus update in saveAddress. When true, showAddressStep also clears
     * selectedAddress so a new address is entered.
     */
    boolean addingAddress = false;
    /**
     * Shared with every listener in this package; they read and write the activity's fields such
     * as mode, hours and selectedCard directly.
     */
    MainActivity activity;
    /**
     * 0 when no dialog is waiting; set to 1 by showProgressDialog or 2 by
     * showProgressDialogWithType only when the map is null, then read and reset to 0 by
     * SnapshotDialogCallback.
     */
    int pendingDialogType = 0;


    /**
     * Built by the show methods before it is displayed, and removed and set to null by
     * hideDialogFrame so a later call removes nothing.
     */
    ProgressDialogFragment progressDialog;


    /**
     * Field initializers, including hoursWatcher declared further down, run before this body, so
     * bindListeners can attach it. Title, menu icon, listeners and spinners are set up first, then
     * the application's main card is preselected.
     */
    public MainPresenter(MainActivity activity) {
        this.activity = activity;
        updateTitle();
        setNavigationMode(1);
        bindListeners();
        setupSpinners();
        activity.selectedCard = Application.getInstance().getMainCard();
        ViewHelper.addRipple(activity.findViewById(R.id.llChangeCard));
        ViewHelper.addRippleWithRadius(activity.findViewById(R.id.btnContinueOrder));
    }

    /**
     * activity.cleaningHours and activity.ironingHours hold the hours from the
     * spinners, in half-hour steps. Zero means none was chosen.
     */
    private void setHoursText(TextView cleaningText, TextView ironingText) {
        // Mode 1 describes the chosen hours; any other mode shows the two SOS acceptance lines
        // instead.
        if (activity.mode == 1) {
            if (activity.cleaningHours != 0.0d) {
                // Tests for a whole number of hours: 2.0 gives 200 % 100 = 0 and shows 2 h, while
                // 2.5 gives 50 and shows the truncated 2 h plus a fixed 30 minutes.
                if ((int) (activity.cleaningHours * 100 % 100) == 0) {
                    cleaningText.setText(String.format(activity.getString(R.string.cleaning_hours), (int) activity.cleaningHours));
                } else {
                    cleaningText.setText(String.format(activity.getString(R.string.cleaning_hours_minutes), (int) activity.cleaningHours, 30));
                }
            } else
                cleaningText.setText(R.string.no_cleaning_hours);
            if (activity.ironingHours != 0.0d) {

                // Same whole-hour test as for cleaning.
                if ((int) (activity.ironingHours * 100 % 100) == 0) {
                    ironingText.setText(String.format(activity.getString(R.string.ironing_hours), (int) activity.ironingHours));
                } else {
                    ironingText.setText(String.format(activity.getString(R.string.ironing_hours_minutes), (int) activity.ironingHours, 30));
                }
            } else
                ironingText.setText(R.string.no_ironing_hours);
        } else {
            cleaningText.setText(R.string.sos_accept_1);
            ironingText.setText(R.string.sos_accept_2);
        }
    }

    // mode 2 is SOS, mode 1 is a scheduled cleaning
    void setMode(boolean mode) {
        if (mode)
            activity.mode = 2;
        else
            activity.mode = 1;
        // Redraws the tab colours, hours layout, title and map marker for the new mode.
        applyTabState(activity.mode);
    }

    private void bindListeners() {
        // The switch and both tab labels can change mode; the area field gets the recommended
        // hours watcher.
        activity.switchButton.setToggleListener(new ModeToggleListener(this));

        activity.sosText.setOnClickListener(new SosModeClickListener(this));
        activity.cleanText.setOnClickListener(new CleanModeClickListener(this));
        activity.requestedAreaInput.addTextChangedListener(hoursWatcher);
    }

    /**
     * Attached to requestedAreaInput by bindListeners; emptying that field in showCleanStep also
     * empties the recommendation.
     */
    TextWatcher hoursWatcher = new RecommendedHoursWatcher(this);

    /**
     * Fills the card row of the accept container from activity.selectedCard.
     */
    final void updateCardView() {
        TextView numberCard = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvNumberCard);
        TextView nameCard = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvNameCard);
        ImageView ivType = (ImageView) activity.acceptMissionContainer.findViewById(R.id.ivType);
        if (activity.selectedCard!=null) {
            nameCard.setText(activity.selectedCard.getName());
            numberCard.setText("**** " + activity.selectedCard.getLast4());
            // Only a brand equal to visa, ignoring case, gets the visa logo; any other brand gets
            // the mastercard logo. Without a card the logo is left as it was.
            if (activity.selectedCard.getBrand().equalsIgnoreCase("visa"))
                ivType.setImageResource(R.drawable.visa);
            else ivType.setImageResource(R.drawable.mastercard);
        } else {
            nameCard.setText(R.string.select_card);
            numberCard.setText("");
        }
    }

    public int handlePushIntent(Intent intent) {
        int mode = -1;
        // The payload comes from preferences, not from the intent, and is cleared before parsing
        // so the same push is handled only once.
        String extras = AppPreferences.getPushExtras();
        AppPreferences.clearPushExtras();
        try {
            if (extras != null) {
                JSONObject json = new JSONObject(extras);
                Log.e("MainActivity", "New intent Push received: " + json);
                // The operation name is mapped to a code first, then each code to a screen;
                // unknown names keep -1, match no case and fall through to return 0.
                String type = json.optString("operation", "");
                switch (type) {
                    case "SosAccepted":
                        mode = 0;
                        break;
                    case "SosNoArtisan":
                        mode = 1;
                        break;
                    case "SosFinish":
                        mode = 2;
                        break;
                    case "SosCancel":
                        mode = 3;
                        break;
                    case "CleanFinish":
                        mode = 4;
                        break;
                    case "CleanCancel":
                        mode = 5;
                        break;
                    case "SosStart":
                        mode = 6;
                        break;
                    case "CleanValidated":
                        mode = 7;
                        break;
                    case "CleanNoArtisan":
                        mode = 8;
                        break;
                    case "CleanStart":
                        mode = 9;
                        break;
                    case "CleanReminder":
                        mode = 10;
                        break;
                }
                // A missing mission_id is passed on as -1. The result is 1 for SosAccepted and
                // SosNoArtisan, 2 for SosFinish and CleanFinish, and 0 for every other case,
                // including unknown operations and malformed JSON.
                switch (mode) {
                    case 0:
                        openSosMission(json.optInt("mission_id", -1));
                        return 1;
                    case 3:
                        openCancelledMission(json.optInt("mission_id", -1));
                        return 0;
                    case 2:
                        openMissionFinished(json.optInt("mission_id", -1));
                        return 2;
                    case 6:
                        openCleanMission(json.optInt("mission_id", -1));
                        return 0;
                    case 7:
                        openCleanMission(json.optInt("mission_id", -1));
                        return 0;
                    case 9:
                        openCleanMission(json.optInt("mission_id", -1));
                        return 0;
                    case 10:
                        openCleanMission(json.optInt("mission_id", -1));
                        return 0;
                    case 5:
                        openCancelledMission(json.optInt("mission_id", -1));
                        return 0;
                    case 4:
                        openMissionFinished(json.optInt("mission_id", -1));
                        return 2;
                    case 8:
                        openMissions(true);
                        return 0;
                    case 1:
                        openMissions(true);
                        return 1;
                }

            }

        } catch (JSONException e) {
            // Malformed JSON is only logged; the extras were already cleared, so that payload is
            // dropped.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Nothing happens without a selected address or when it fails validate(). addingAddress chooses
     * between creating and updating the address.
     */
    public void saveAddress() {
        if (activity.selectedAddress != null) {
            if (activity.selectedAddress.validate()) {
                if (addingAddress)
                    ApiRequests.createAddress(activity, new SaveAddressCallback(this, activity), true);
                else
                    ApiRequests.updateAddress(activity, new SaveAddressCallback(this, activity), true);
            }
        }
    }

    /**
     * Prepares step 2 for an estimated price: formats the price, fills the hours and mode-specific
     * hints, reselects the main card and switches to the card step.
     */
    public void updatePrice(double priceEstimated) {
        TextView tvMaxPrice = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvMaxPrice);
        String maxPriceString;
        // Two decimals only when there is a fractional part: 42.5 gives 4250 % 100 = 50 and uses
        // final_price, while 42.0 gives 0 and shows the integer 42.
        if (priceEstimated*100 % 100 != 0)
            maxPriceString = String.format(activity.getString(R.string.final_price), priceEstimated);
        else
            maxPriceString = String.format(activity.getString(R.string.final_price_rounded), (int) priceEstimated);

        tvMaxPrice.setText(maxPriceString);
        TextView tvHoursCleaning = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvHoursCleaning);
        TextView tvHoursIroning = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvHoursIroning);
        TextView tvCancelCharge = (TextView) activity.acceptMissionContainer.findViewById(R.id.tvCancelCharge);

        ImageView ivMaxPriceHelp = (ImageView) activity.acceptMissionContainer.findViewById(R.id.ivPriceHelp);
        ImageView ivRecurrent = (ImageView)
                activity.acceptMissionContainer.findViewById(R.id.ivRecurrent);
        Button btnContinueOrder = (Button)
                activity.acceptMissionContainer.findViewById(R.id.btnContinueOrder);
        String buttonText = activity.getString(R.string.continue_the_order_sos);
        btnContinueOrder.setText(buttonText);
        setHoursText(tvHoursCleaning, tvHoursIroning);
        // Scheduled cleaning shows the price help and, when recurrences exist, the recurrent icon;
        // SOS hides both and shows the cancellation charge message.
        if (activity.mode == 1) {
            tvCancelCharge.setVisibility(View.GONE);
            ivMaxPriceHelp.setVisibility(View.VISIBLE);
            ivRecurrent.setVisibility(activity.recurrences.size() > 0 ? View.VISIBLE : View.GONE);
            ivMaxPriceHelp.setOnClickListener(new PriceHelpListener(this));
        } else {
            ivMaxPriceHelp.setVisibility(View.GONE);
            ivRecurrent.setVisibility(View.GONE);
            tvCancelCharge.setText(activity.getString(R.string.cancel_charge_msg));
            tvCancelCharge.setVisibility(View.VISIBLE);
        }
        // A card picked earlier is replaced by the main card each time a price is shown.
        activity.selectedCard = Application.getInstance().getMainCard();

        updateCardView();
        LinearLayout llMissionHours = (LinearLayout) activity.acceptMissionContainer.findViewById(R.id.llMissionHours);
        // Left alignment suits the two hours lines of mode 1; the SOS lines are centred.
        if (activity.mode == 1)
            llMissionHours.setGravity(Gravity.LEFT);
        else llMissionHours.setGravity(Gravity.CENTER);
        // Through showCardStep this makes the accept container visible and sets the back icon.
        setStep(2);
    }


    /**
     * Only modes 1 and 2 are handled; any other value changes nothing. Both modes re-enable
     * mapController.followMarker, which showAddressStep turns off.
     */
    public void applyTabState(int mode) {
        switch (mode) {
            case 1: {
                // Scheduled mode shows the hours spinners and highlights the clean tab.
                activity.selectHoursLayout.setVisibility(View.VISIBLE);
                activity.cleanText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                activity.sosText.setTextColor(ContextCompat.getColor(activity, R.color.grey_line));
                updateTitle();
                activity.mapController.followMarker = true;
                activity.mapController.showSelectedMarker();
                break;
            }
            case 2: {
                // SOS mode hides the hours spinners and highlights the SOS tab.
                activity.selectHoursLayout.setVisibility(View.GONE);
                activity.cleanText.setTextColor(ContextCompat.getColor(activity, R.color.grey_line));
                activity.sosText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                updateTitle();
                activity.mapController.followMarker = true;
                activity.mapController.showSelectedMarker();
                break;
            }
        }

    }

    /**
     * Type codes used by the callers here: 1 clean, 2 SOS, 3 finished and 4 cancelled, sent to
     * MissionDetailActivity with the id as extras.
     */
    public void openMissionDetail(int missionId, int type) {
        Intent intent = new Intent(activity, MissionDetailActivity.class);
        intent.putExtra("MISSION_ID", missionId);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }


    public void showProgressDialog(int type, boolean created) {
        // The frame shows at once but the fragment only after the snapshot is processed; when the
        // map is null no snapshot is requested here and only pendingDialogType records the
        // request.
        activity.findViewById(R.id.dialogFrame).setVisibility(View.VISIBLE);
        progressDialog = ProgressDialogFragment.newInstance(type, created, -1);
        if (activity.map != null)
            activity.map.snapshot(snapshotListener);
        else
            pendingDialogType = 1;
    }

    /**
     * Like showProgressDialog, with the mission's id last. The mission is locked in preferences
     * before the fragment is built.
     */
    public void showProgressDialogWithType(int type, boolean created, int missionId) {
        activity.findViewById(R.id.dialogFrame).setVisibility(View.VISIBLE);
        AppPreferences.setLockedMissionId(missionId);
        progressDialog = ProgressDialogFragment.newInstance(type, created, missionId);
        if (activity.map != null)
            activity.map.snapshot(snapshotListener);
        else
            pendingDialogType = 2;
    }

    CardListListener cardPicker = new CardPickerListener(this);


    /**
     * Choosing a card in the dialog reaches cardPicker, which updates selectedCard and the card
     * row.
     */
    public void showCardsDialog(View v) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_cards, null);
        CardListFragment.populateCards(activity, dialogView, cardPicker, dialog);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Removes any progress dialog first; isCurrent true asks for current missions (0), false for
     * past ones (1).
     */
    public void openMissions(boolean isCurrent) {
        hideDialogFrame();
        Intent intent = new Intent(activity, MissionsActivity.class);
        intent.putExtra("missions_type", isCurrent ? 0 : 1);
        activity.startActivity(intent);
    }

    /**
     * Deletes the address being edited, whose id is addressManager.selectedAddressId.
     */
    public void deleteAddress() {
        ApiRequests.deleteAddress(activity.addressManager.selectedAddressId, activity, new DeleteAddressCallback(this, activity), true);
    }

    /**
     * 1 shows the menu icon and 2 the back icon. selectingHours records which one is active. Other
     * values leave the toolbar unchanged.
     */
    public void setNavigationMode(int mode) {
        // Each call installs a new click listener on the toolbar.
        switch (mode) {
            case 1: //menu
                activity.selectingHours = false;
                activity.toolbar.setNavigationIcon(R.drawable.burger_menu);
                activity.toolbar.setNavigationOnClickListener(new DrawerOpenListener(this));
                break;
            case 2: //back
                activity.selectingHours = true;
                activity.toolbar.setNavigationIcon(R.drawable.back_btn);
                activity.toolbar.setNavigationOnClickListener(new BackPressListener(this));
                break;
        }
    }

    /**
     * Needs a start date, otherwise only a snackbar appears; selectedAddress and selectedCard must
     * be set, as their ids are read directly.
     */
    public void submitScheduledOrder() {
        if (activity.startingAt != null)
            ApiRequests.createCleanMission(activity.selectedAddress.id, activity.cleaningHours,
                    activity.ironingHours, activity.startingAt.getTime(), activity.recurrences, activity.selectedCard.getId(), activity, new ServiceRequestCallback(this, activity), true);
        else
            UiHelper.showSnackbar(activity, activity.getString(R.string.no_date));
    }

    public void setTitle(int titleRes) {
        activity.titleText.setText(titleRes);
    }

    /**
     * Creates an SOS mission starting now with no date check; selectedAddress and selectedCard
     * must be set.
     */
    public void submitNow() {
        ApiRequests.createSosMission(activity.selectedAddress.id, new Date(), activity.selectedCard.getId(), activity, new MissionCallback(this, activity), true);
    }

    /**
     * Last step passed to setStep; the screen starts at step 1.
     */
    int stepMode = 1;

    /**
     * The search title and hint are reset to the autocomplete text on every call and
     * showAddressStep then overrides them; values other than 1 to 3 only do this reset.
     */
    public void setStep(int mode) {
        stepMode = mode;
        activity.addressSearchTitle.setText(R.string.autocomplete_hint);
        activity.addressSearch.setHint(R.string.autocomplete_hint);
        switch (mode) {
            case 1:
                showCleanStep();
                break;
            case 2:
                showCardStep();
                break;
            case 3:
                showAddressStep();
                break;
        }
    }

    /**
     * Position 0 of each spinner maps to zero hours in its listener, so selecting it first starts
     * the order with no hours.
     */
    public void setupSpinners() {
        String[] cleaningOptions = activity.getResources().getStringArray(R.array.cleaning_hours);
        String[] ironingOptions = activity.getResources().getStringArray(R.array.ironing_hours);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, cleaningOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.cleaningSpinner.setAdapter(adapter);
        activity.cleaningSpinner.setSelection(0);
        activity.cleaningSpinner.setOnItemSelectedListener(new CleaningHoursSelectedListener(this));

        ArrayAdapter<String> ironingAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, ironingOptions);
        ironingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.ironingSpinner.setAdapter(ironingAdapter);
        activity.ironingSpinner.setSelection(0);
        activity.ironingSpinner.setOnItemSelectedListener(new IroningHoursSelectedListener(this));
    }


    public void openSosMission(int missionId) {
        hideDialogFrame();
        openMissionDetail(missionId, 2);
    }


    /**
     * Flips the recommended hours panel and swaps the bottom background and arrow to match its new
     * state.
     */
    public void toggleSummary() {
        if (activity.recommendedHoursLayout.getVisibility() == View.VISIBLE) {
            activity.recommendedHoursLayout.setVisibility(View.GONE);
            activity.recommendedHoursBottomIcon.setBackgroundResource(R.drawable.bottom);
            activity.recommendedHoursArrow.setImageResource(R.drawable.arrow_down);
        } else {
            activity.recommendedHoursLayout.setVisibility(View.VISIBLE);
            activity.recommendedHoursBottomIcon.setBackgroundResource(R.drawable.bottom_grey);
            activity.recommendedHoursArrow.setImageResource(R.drawable.orange_arrow_up);
        }
    }

    public void openCleanMission(int missionId) {
        hideDialogFrame();
        openMissionDetail(missionId, 1);


    }

    public void openCancelledMission(int missionId) {
        hideDialogFrame();
        openMissionDetail(missionId, 4);
    }

    public void updateTitle() {
        // Every mode other than 2 gets the clean title.
        if (activity.mode == 2)
            activity.titleText.setText(R.string.title_sos);
        else
            activity.titleText.setText(R.string.title_clean);
    }

    public void openMissionFinished(int missionId) {
        openMissionDetail(missionId, 3);
    }

    /**
     * Returns to step 1 and resets the order: spinners back to position 0 and the area field
     * emptied, which the hours watcher turns into an empty recommendation.
     */
    public void showCleanStep() {
        activity.addressManager.showEnabledState();
        activity.addressContainer.setVisibility(View.GONE);
        activity.modeContainer.setVisibility(View.VISIBLE);
        activity.acceptMissionContainer.setVisibility(View.GONE);
        activity.addAddressContainer.setVisibility(View.GONE);
        setNavigationMode(1);
        applyTabState(activity.mode);
        activity.ironingSpinner.setSelection(0);
        activity.cleaningSpinner.setSelection(0);
        activity.requestedAreaInput.setText("");
    }

    public void showCardStep() {
        // Address search is locked while the order summary is shown.
        activity.addressManager.disableSearch();
        activity.modeContainer.setVisibility(View.GONE);
        activity.acceptMissionContainer.setVisibility(View.VISIBLE);
        activity.addAddressContainer.setVisibility(View.GONE);
        setNavigationMode(2);
        setTitle(R.string.title_accept);
        activity.mapController.showSelectedMarker();
    }

    public void openSettings(int showMessageTypeOrNone) {
        // Leaves address editing before the settings screen opens; the argument is passed on as
        // the msg extra, -1 from openSettingsDefault.
        activity.editingAddress = false;
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("msg", showMessageTypeOrNone);
        activity.startActivity(intent);
    }

    public void showAddressStep() {
        activity.addressManager.showEnabledState();
        activity.addressSearchTitle.setText(R.string.address);
        activity.addressSearch.setHint(R.string.address);
        activity.modeContainer.setVisibility(View.GONE);
        activity.acceptMissionContainer.setVisibility(View.GONE);
        activity.addAddressContainer.setVisibility(View.VISIBLE);
        setNavigationMode(2);
        setTitle(R.string.title_add_address);
        activity.addressManager.showNormalState();
        activity.mapController.showInfoWindow();
        // A new address starts blank: the selection is cleared, search is focused and the marker
        // removed.
        if (addingAddress) {
            activity.deleteAddressButton.setVisibility(View.GONE);
            activity.selectedAddress = null;
            activity.addressManager.refreshAddressText();
            activity.addressSearch.requestFocus();
            activity.mapController.removeMarker();
        } else {
            activity.addressManager.refreshAddressText();
            // Deletion is offered only when more than one address exists.
            if (Application.getInstance().getAddresses().size() > 1)
                activity.deleteAddressButton.setVisibility(View.VISIBLE);
            else activity.deleteAddressButton.setVisibility(View.GONE);
            // Editing reads selectedAddress.id, so an address must be selected. Types other than
            // the four listed leave the type spinner unchanged.
            Address address = activity.addressManager.findAddressById(activity.selectedAddress.id);
            if (address != null) {
                activity.addressSwitch.setChecked(address.getMain());
                if (address.getType() != null)
                    switch (address.getType()) {
                        case "home_1":
                            activity.addressTypeSpinner.setSelection(0);
                            break;
                        case "home_2":
                            activity.addressTypeSpinner.setSelection(1);
                            break;
                        case "home_3":
                            activity.addressTypeSpinner.setSelection(2);
                            break;
                        case "office":
                            activity.addressTypeSpinner.setSelection(3);
                            break;
                    }
            }
        }
        // The map stops following the marker while an address is edited; applyTabState turns
        // following back on.
        activity.mapController.followMarker = false;
        activity.mapController.showSelectedMarker();
    }

    public void showInfoDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the card dialog layout and puts a centred info text into its card list container.
        View dialogView = inflater.inflate(R.layout.dialog_cards, null);
        LinearLayout cardsLayout = (LinearLayout) dialogView.findViewById(R.id.cardsLL);
        TextView info = new TextView(activity);
        info.setText(R.string.info_msg_order);
        info
                .setPadding(activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0,
                        activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0);
        info.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cardsLayout.addView(info);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    public void submitUnpaidOrder() {
        // Asks for a price estimate with the same inputs as submitScheduledOrder but no card; a
        // missing start date only shows a snackbar.
        if (activity.startingAt != null)
            ApiRequests.getCleanEstimate(activity.selectedAddress.id, activity.cleaningHours,
                    activity.ironingHours, activity.startingAt.getTime(), activity.recurrences, activity,
                    new PriceCallback(this, activity), true);
        else
            UiHelper.showSnackbar(activity, activity.getString(R.string.no_date));
    }

    public void hideDialogFrame() {
        // Can be called repeatedly: the fragment is removed once and then set to null.
        activity.findViewById(R.id.dialogFrame).setVisibility(View.GONE);
        if (progressDialog != null) {

            activity.getSupportFragmentManager().beginTransaction().remove(progressDialog)
                    .commit();
            progressDialog = null;
        }
    }

    public void close() {
        hideDialogFrame();
    }

    public void openSettingsDefault() {
        openSettings(-1);
    }

    public void onClick(View v) {

    }

    /**
     * WebActivity gets 0 for support and 1 for the buzz item under the missions_type key.
     */
    public void onNavigationItemSelected(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.nav_payment) {
            intent = new Intent(activity, CardActivity.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_current_missions) {
            intent = new Intent(activity, MissionsActivity.class);
            intent.putExtra("missions_type", 0);
            activity.startActivity(intent);
        } else if (id == R.id.nav_passed_missions) {
            intent = new Intent(activity, MissionsActivity.class);
            intent.putExtra("missions_type", 1);
            activity.startActivity(intent);

        } else if (id == R.id.nav_support) {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("missions_type", 0);
            activity.startActivity(intent);
        } else if (id == R.id.nav_settings) {
            openSettingsDefault();
        } else if (id == R.id.nav_buzz) {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("missions_type", 1);
            activity.startActivity(intent);
        }
        // The drawer closes after every tap, even when the id matches no item.
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}

/*
 * Drives the address search bar of MainActivity and keeps the activity's selectedAddress and the
 * field text in step. It wires the autocomplete field, the search, back and cancel icons, the
 * saved-address list and the address-type spinner. A saved address is chosen through applyAddress.
 * An autocomplete prediction instead starts a PlaceDetailsTask, whose PlaceDetailsCallback sets
 * selectedAddress and clicks the back icon. Focus changes on the field switch between the editing
 * state (overlay, address list, bottom panel hidden) and the normal state, which redraws the
 * marker through mapController. applyAddress is reached from the constructor and calls
 * activity.mapController, so that controller must be set on the activity before this one is built.
 */
package fr.elrilor.kliner.activities.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.login.LoginActivity;
import fr.elrilor.kliner.activities.menu.SettingsActivity;
import fr.elrilor.kliner.api.PlaceDetailsTask;
import fr.elrilor.kliner.missions.PlaceAutocompleteAdapter;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.util.GoogleApiConnector;
import fr.elrilor.kliner.util.ResolutionListener;
import fr.elrilor.kliner.util.ViewHelper;

@SuppressWarnings({"unused", "UnusedParameters"})
public class AddressSearchController implements ResolutionListener {
    // Id of the address being edited; -1 matches no saved address unless one carries that id.
    // Nothing in this class changes it, and getSelectedAddress, DeleteAddressCallback and
    // SaveAddressCallback look entries up by it.
    int selectedAddressId = -1;

    ImageView backIcon, cancelIcon, searchIcon;
    MainActivity activity;

    public AddressSearchController(MainActivity activity) {
        this.activity = activity;
        // Assigns activity.addressSearch and the places adapter, then applies the main address so
        // the field opens showing it.
        initAutocomplete();


        backIcon = (ImageView) activity.findViewById(R.id.iconBack);
        cancelIcon = (ImageView) activity.findViewById(R.id.iconCancel);
        searchIcon = (ImageView) activity.findViewById(R.id.iconSearch);

        // Focusing the field makes the focus listener enter the editing state.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addressSearch.requestFocus();
            }
        });

        // Clearing focus makes the focus listener fall back to the main address when nothing is
        // selected and then show the normal state.
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.addressSearch.clearFocus();
            }
        });

        // Empties the selection and the text but keeps focus, so the user stays in the editing
        // state and can type a new address.
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedAddress = null;
                refreshAddressText();
            }
        });

        ViewHelper.addRippleWithRadius(activity.deleteAddressButton);

        View addAddressBtn = activity.addAddressContainer.findViewById(R.id.btnAddAddress);
        ViewHelper.addRippleWithRadius(addAddressBtn);
        setupAddressTypeSpinner();


    }

    // Rebuilds one row per saved address, tagging each row with its Address so the click handler
    // can pass it to applyAddress. With an empty list, the container visibility and any earlier
    // rows are left as they were.
    private void populateAddressList() {

        if (Application.getInstance().getAddresses().size() > 0) {
            activity.addressContainer.setVisibility(View.VISIBLE);
            activity.addressLayout.removeAllViews();
        }

        for (int i = 0; i < Application.getInstance().getAddresses().size(); i++) {
            View addressItem = SettingsActivity.addAddressItem(activity, i, activity.addressLayout);
            addressItem.setTag(Application.getInstance().getAddresses().get(i));
            addressItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Address address = (Address) v.getTag();
                    applyAddress(address);

                }
            });
            ViewHelper.addRipple(addressItem);
        }

    }

    // Linear scan that returns the first address with the given id, or null when none matches.
    public Address findAddressById(int id) {
        for (Address address : Application.getInstance().getAddresses()) {
            if (address.getId() == id) return address;
        }
        return null;
    }

    // The position indexes the adapter's current predictions. Only the place id is passed on, and
    // the full place arrives later in PlaceDetailsCallback.
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = activity.adapter.getPrediction(position);
            final String placeId = item.getPlaceId();

            Log.i("Mian", "Autocomplete item selected: " + item.getPrimaryText(null));


            new PlaceDetailsTask(activity, new PlaceDetailsCallback(AddressSearchController.this, activity), true).execute(placeId);
            Log.i("Mian", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    // Builds a GoogleApiConnector for the Places geo data API with this controller as its
    // ResolutionListener. Its client feeds a PlaceAutocompleteAdapter built with
    // LoginActivity.FRANCE_BOUNDS.
    public void initAutocomplete() {

        activity.addressSearch = (AutoCompleteTextView) activity
                .findViewById(R.id.autocomplete_places);
        activity.addressSearch.setOnItemClickListener(itemClickListener);

        activity.resultDispatcher = new GoogleApiConnector(activity, Places.GEO_DATA_API, this);
        activity.apiClient = activity.resultDispatcher.getClient();

        activity.adapter = new PlaceAutocompleteAdapter(activity, activity.apiClient, LoginActivity.FRANCE_BOUNDS, null);
        activity.addressSearch.setAdapter(activity.adapter);

        activity.addressSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showEditingState();

                } else {
                    // Leaving the field with no selection falls back to the first saved address
                    // flagged main.
                    if (activity.selectedAddress == null) selectMainAddress();
                    showNormalState();
                }

                // Runs on both gaining and losing focus. After losing focus it still fires when no
                // saved address is flagged main.
                if (activity.selectedAddress == null)
                    Toast.makeText(activity, R.string.autocomplete_message, Toast.LENGTH_SHORT).show();
            }
        });

        applyAddress(Application.getInstance().getMainAddress());
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        // Clears the connector's resolvingError flag once the resolution dialog closes.
        activity.resultDispatcher.resolvingError = false;

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e("Places", "connected");
    }

    @Override
    public void onConnectionError(int cause) {
        Log.e("Places", "Suspended");
    }

    // A null address keeps the current selection but still refreshes the text, clears focus and
    // redraws the marker. A non-null one is copied into a new SmallAddress.
    public void applyAddress(Address address) {
        if (address != null)
            activity.selectedAddress = new SmallAddress(address);

        refreshAddressText();
        activity.addressSearch.clearFocus();
        activity.mapController.showSelectedMarker();
    }


    // The overlay, the address list and the hidden bottom panel apply only when editingAddress is
    // false. The marker is removed in every case, and showSelectedMarker later puts it back.
    public void showEditingState() {
        searchIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.VISIBLE);

        if (!activity.editingAddress) {
            activity.blurryEffect.setVisibility(View.VISIBLE);
            populateAddressList();
            activity.bottomContainer.setVisibility(View.GONE);
        }
        if (activity.marker != null) activity.marker.remove();
    }

    // Reverses showEditingState: restores the text and icons, hides the keyboard, overlay and
    // address list, redraws the marker and shows the bottom panel.
    public void showNormalState() {


        refreshAddressText();
        searchIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.GONE);

        activity.blurryEffect.setVisibility(View.GONE);
        ViewHelper.hideKeyboard(activity, activity.addressSearch);

        activity.addressContainer.setVisibility(View.GONE);
        activity.mapController.showSelectedMarker();
        activity.bottomContainer.setVisibility(View.VISIBLE);
    }

    // Scans from the end and stops at the first match, so only the last entry with the id is
    // removed. For example, ids [3, 5, 3] with id 3 removes index 2; an absent id changes nothing.
    public void deleteAddressById(int id) {

        for (int i = (Application.getInstance().getAddresses().size()) - 1; i >= 0; i--) {
            if (Application.getInstance().getAddresses().get(i).getId() == id) {

                Application.getInstance().getAddresses().remove(i);
                break;
            }
        }
    }


    // Returns the index of the last entry with the id, so ids [3, 5, 3] give 2, and -1 when no
    // entry matches.
    public int indexOfAddress(int id) {
        for (int i = (Application.getInstance().getAddresses().size()) - 1; i >= 0; i--) {
            if (Application.getInstance().getAddresses().get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    // Restores the idle icons, re-enables the field and hides the marker's info window. It is the
    // counterpart of disableSearch.
    public void showEnabledState() {
        searchIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.GONE);
        activity.addressSearch.setEnabled(true);

        activity.mapController.hideInfoWindow();

    }

    // Hides every icon and the address list, disables the field and shows the marker's info
    // window.
    public void disableSearch() {
        searchIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.GONE);
        activity.addressContainer.setVisibility(View.GONE);
        activity.addressSearch.setEnabled(false);

        activity.mapController.showInfoWindow();

    }

    // Takes the first address flagged main. If none is flagged, the current selection is left
    // unchanged, but the text and marker are still refreshed.
    public void selectMainAddress() {
        for (Address address : Application.getInstance().getAddresses()) {
            if (address.getMain()) {
                activity.selectedAddress = new SmallAddress(address);
                break;
            }
        }

        refreshAddressText();
        activity.mapController.showSelectedMarker();
    }

    public void refreshAddressText() {
        if (activity.selectedAddress != null) {
            // Shows the address as street, postal code and city joined by " , ".
            activity.addressSearch.setText(activity.selectedAddress.street + " , " + activity.selectedAddress.postal_code + " , " + activity.selectedAddress.city);
        } else {
            activity.addressSearch.setText("");
        }
    }

    // The four entries are added in the order home_1, home_2, home_3, office. getAddressTypeValues
    // maps positions 0 to 3 to keys in that same order, so both must change together.
    public void setupAddressTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.address_type_addapter);
        adapter.add(activity.getString(R.string.home_1));
        adapter.add(activity.getString(R.string.home_2));
        adapter.add(activity.getString(R.string.home_3));
        adapter.add(activity.getString(R.string.office));
        adapter.setDropDownViewResource(R.layout.address_type_dropdown);

        activity.addressTypeSpinner.setAdapter(adapter);
        activity.addressTypeSpinner.setSelection(0);
        activity.addressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("selected item", "pos : " + position + " id : " + id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            } /* no check needs to be performed! */


        });
    }

    // Returns the displayed label and its key. For example, position 3 gives the office label and
    // "office"; any position outside 0 to 3 leaves the key null.
    public String[] getAddressTypeValues() {
        String[] values = new String[2];
        values[0] = (String) activity.addressTypeSpinner.getSelectedItem();
        switch (activity.addressTypeSpinner.getSelectedItemPosition()) {
            case 0:
                values[1] = "home_1";
                break;

            case 1:
                values[1] = "home_2";
                break;

            case 2:
                values[1] = "home_3";
                break;

            case 3:
                values[1] = "office";
                break;
        }
        return values;
    }

    // Looks up selectedAddressId and returns null when no saved address has that id.
    public Address getSelectedAddress() {
        return findAddressById(selectedAddressId);
    }
}

/*
 * Fills in the card and the address for registration. A tapped prediction is turned into a
 * SmallAddress by PlaceDetailsTask, and only after that reply is the area check started, so
 * smallAddress is the state shared by the lookup chain, save and back. Save runs all three card
 * validators, needs an address that carries a server id, builds a Card from the binding and calls
 * onCardSaved. handleBack calls onCardUpdated with the same pair and checks nothing. The host
 * activity must be a LoginActivity, because the adapter takes its googleApiClient.
 */
package fr.elrilor.kliner.activities.login;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import fr.elrilor.kliner.FragmentRegister2Binding;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.PlaceDetailsTask;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.missions.PlaceAutocompleteAdapter;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.util.FieldValidator;
import fr.elrilor.kliner.util.InputMaskWatcher;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;

/**
 * Register step after the form: the card and the address. The address is searched with Places on
 * LoginActivity's client, resolved with the place details and checked against the covered area by
 * AddressLookupCallback. The host must implement CardAddressListener, which receives both.
 */
public class RegisterCardFragment extends Fragment {
    /**
     * Made in onCreateView. Every listener and handleBack read the fields through it, so the view
     * must exist before they run.
     */
    FragmentRegister2Binding binding;
    /**
     * Set in onAttach and cleared in onDetach. Both callers check it for null.
     */
    CardAddressListener listener;
    /**
     * Built in onViewCreated. The item-click handler reads predictions from it by list position.
     */
    PlaceAutocompleteAdapter adapter;
    /**
     * The chosen address. Its id stays -1 until AddressLookupCallback finds it in the covered area.
     */
    SmallAddress smallAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_register2, container, false);
        return binding.getRoot();
    }

    // The host context has to implement the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CardAddressListener) {
            listener = (CardAddressListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CardAddressListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast to LoginActivity ties this fragment to that host. The adapter also receives
        // LoginActivity.FRANCE_BOUNDS.
        adapter = new PlaceAutocompleteAdapter(getActivity(), ((LoginActivity) getActivity()).googleApiClient, LoginActivity.FRANCE_BOUNDS, null);
        binding.autocompletePlaces.setAdapter(adapter);
        binding.autocompletePlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The place id of the tapped prediction is the only input that PlaceDetailsTask
                // gets.
                String placeId = adapter.getPrediction(position).getPlaceId();
                new PlaceDetailsTask(getActivity(), new DefaultCallback(getActivity()) {
                    @Override
                    public void onSuccess(Response response) {
                        // Replaces the earlier choice before the check runs. Until
                        // AddressLookupCallback gives it an id, save treats the address as outside
                        // the area.
                        smallAddress = (SmallAddress) response.data;
                        // Runs only once the place details have arrived, because the check needs
                        // the resolved address.
                        ApiRequests.checkAddress(smallAddress, getActivity(), new AddressLookupCallback(RegisterCardFragment.this, getActivity()), true);
                    }
                }, true).execute(placeId);
            }
        });

        // A click and gaining focus both open the month picker, so the date is set from the picker
        // whichever way the field is reached.
        binding.etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showMonthPicker(getActivity(), binding.etDate, null, 0, 0);
            }
        });
        binding.etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    UiHelper.showMonthPicker(getActivity(), binding.etDate, null, 0, 0);
            }
        });
        // Space separators at indices 4, 9 and 14 give four groups of four digits.
        binding.etCardNumber.addTextChangedListener(new InputMaskWatcher(binding.etCardNumber, " ", new int[]{4, 9, 14}));

        binding.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it is hidden even when save stops
                // early.
                ViewHelper.hideKeyboard(getActivity(), v);
                // Stops with nothing saved when the helper reports no network.
                if (!ApiRequests.isNetworkAvailableOrShowError(getActivity(), v))
                    return;
                // The single & does not short-circuit, so all three validators run and each field
                // shows its own error at once. With && a bad CVV would hide the card and date
                // errors.
                boolean valid = FieldValidator.validateCvv(getActivity(), binding.etCvc, binding.inputLayoutCvv, getString(R.string.err_cvv))
                        & FieldValidator.validateCardNumber(getActivity(), binding.etCardNumber, binding.inputLayoutCard, getString(R.string.err_card))
                        & FieldValidator.validateExpiryDate(getActivity(), binding.etDate, binding.inputLayoutDate, getString(R.string.err_expiration));
                if (!valid)
                    return;
                // Only an address found in the covered area carries a server id.
                if (smallAddress == null || smallAddress.id == -1) {
                    // Reached both when no place was picked (null) and when the picked place has
                    // no server id yet (-1).
                    Toast.makeText(getActivity(), R.string.not_in_the_area_when_registering, Toast.LENGTH_SHORT).show();
                    return;
                }
                Card card = new Card();
                // Fills the new card from the fields held by the binding.
                card.updateObject(binding);
                if (listener != null)
                    listener.onCardSaved(card, smallAddress);
            }
        });
        ViewHelper.addRippleWithRadius(binding.btnSave);
    }

    /**
     * Called by the host before it pops this step: hands it what has been entered so far.
     */
    public void handleBack() {
        // Unlike save, runs no validation and no area check. smallAddress may be null or carry id
        // -1, and the card may be only partly filled.
        if (listener != null) {
            Card card = new Card();
            card.updateObject(binding);
            listener.onCardUpdated(card, smallAddress);
        }
    }

    // Releases the listener
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

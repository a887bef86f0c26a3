/*
 * Receives place details for a chosen autocomplete prediction and takes response.data, cast to
 * SmallAddress, as the activity's selection.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.SmallAddress;

/**
 * Callback for when a place has been retrieved.
 */
class PlaceDetailsCallback extends DefaultCallback {
    final AddressSearchController presenter;

    public PlaceDetailsCallback(AddressSearchController presenter, Activity activity) {
        super(activity);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);

        presenter.activity.selectedAddress = (SmallAddress) response.data;

        presenter.activity.mapController.showSelectedMarker();
        // Clicking the back icon clears focus. Because a selection now exists, the focus listener
        // keeps it and shows the normal state.
        presenter.backIcon.performClick();

    }

}

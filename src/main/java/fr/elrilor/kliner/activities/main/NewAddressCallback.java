/*
 * Continues the info-window order flow after the server checks an address that has no saved id.
 * When the parsed address is in the covered area, it becomes the selection and the field text is
 * refreshed. Then, as MapController does for a saved address, mode 1 opens the cleaning-hours
 * screen and any other mode requests an SOS estimate. A parse failure, an address outside the area
 * or a request error all show the not-in-area snackbar.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.util.UiHelper;

import java.io.IOException;
import java.util.Date;

/**
 * Callback for the check of a newly entered address.
 */
class NewAddressCallback extends DefaultCallback {
    final MapController controller;

    public NewAddressCallback(MapController controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }


    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        Address address = null;
        try {
            address = JsonCodec.parseAddress(response);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (address != null && address.getIn_covered_area()) {


            // The SOS estimate below reads its id from this new selection.
            controller.activity.selectedAddress = new SmallAddress(address);
            controller.activity.addressManager.refreshAddressText();

            if (controller.activity.mode == 1) {
                controller.launchCleaningHours();
            } else {
                ApiRequests.getSosEstimate(controller.activity.selectedAddress.id, new Date(), controller.activity, new SosEstimateCallback(controller, controller.activity), true);
            }
        } else {
            UiHelper.showViewSnackbar(controller.activity.findViewById(android.R.id.content), controller.activity.getString(R.string.not_in_the_area));
        }
    }

    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);
        UiHelper.showViewSnackbar(controller.activity.findViewById(android.R.id.content), controller.activity.getString(R.string.not_in_the_area));
    }
}

/*
 * Handles the server's reply to deleting the edited address for MainPresenter. Success resets the
 * order step to 1, drops the address from the saved list, and clears the selection, field text and
 * marker before opening settings with a confirmation. An error only resets the step and opens
 * settings with the server error message.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;

class DeleteAddressCallback extends DefaultCallback {
    final MainPresenter controller;

    public DeleteAddressCallback(MainPresenter controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);

        controller.activity.orderController.setStep(1);
        // The deleted address is the edited one, whose id is addressManager.selectedAddressId.
        controller.activity.addressManager.deleteAddressById(controller.activity.addressManager.selectedAddressId);
        // Clearing the selection before refreshAddressText empties the field instead of showing
        // the deleted address.
        controller.activity.selectedAddress = null;
        controller.activity.addressManager.refreshAddressText();
        controller.activity.mapController.removeMarker();
        controller.openSettings(R.string.delete_address_msg);
    }

    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);
        controller.activity.orderController.setStep(1);
        controller.openSettings(R.string.server_error);
    }
}

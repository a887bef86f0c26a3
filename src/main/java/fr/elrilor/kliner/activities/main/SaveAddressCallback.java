/*
 * Handles the server's reply to saving an address for MainPresenter. An address in the covered
 * area is stored in the application's saved list: appended when addingAddress is set, otherwise
 * written over the entry of the edited id. The user then sees a saved message; otherwise, a
 * not-in-area message. On error the main address is applied again. Every path resets the order
 * step to 1 and opens settings.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Address;

import java.io.IOException;

class SaveAddressCallback extends DefaultCallback {
    final MainPresenter controller;

    public SaveAddressCallback(MainPresenter controller, Activity activity) {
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

        int msg;
        if (address != null && address.getIn_covered_area()) {
            // Clears the main flag on every stored address before the new one is stored, so at
            // most one entry stays flagged main.
            if (address.getMain()) {
                for (Address addressItem : Application.getInstance().getAddresses()) {
                    addressItem.setMain(false);
                }
            }

            // addingAddress appends a new entry. Otherwise the entry with the edited address's id
            // (selectedAddressId) is replaced, and nothing is stored if that id is absent.
            if (controller.addingAddress) {

                Application.getInstance().getAddresses().add(address);
            } else {
                int index = controller.activity.addressManager.indexOfAddress(controller.activity.addressManager.selectedAddressId);

                if (index != -1) Application.getInstance().getAddresses().set(index, address);

            }
            msg = R.string.saved;

        } else {
            msg = R.string.not_in_the_area;
        }

        controller.activity.orderController.setStep(1);
        controller.openSettings(msg);

    }


    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);

        controller.activity.orderController.setStep(1);
        // Applies the main address again so the selection and marker return to it after the failed
        // save.
        Address address = Application.getInstance().getMainAddress();

        controller.activity.addressManager.applyAddress(address);
        controller.openSettings(R.string.not_in_the_area);
    }
}

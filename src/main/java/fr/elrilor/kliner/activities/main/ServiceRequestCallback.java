/*
 * Handles the server's reply to a service request for MainPresenter. Both outcomes reset the order
 * step to 1 and show a type 1 progress dialog. Success also flags stored data for refresh.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.prefs.AppPreferences;

class ServiceRequestCallback extends DefaultCallback {
    final MainPresenter controller;

    public ServiceRequestCallback(MainPresenter controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }


    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        controller.activity.orderController.setStep(1);
        AppPreferences.setShouldRefresh(true);
        // The flag passed to showProgressDialog is true here and false in onError, so the same
        // dialog type reports either outcome.
        controller.showProgressDialog(1, true);

    }

    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);
        controller.activity.orderController.setStep(1);
        controller.showProgressDialog(1, false);

    }
}

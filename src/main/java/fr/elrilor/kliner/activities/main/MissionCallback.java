/*
 * Handles the server's reply to a mission order for MainPresenter. On success it resets the order
 * step to 1 and parses the mission. The mission is then recorded in the application's in-progress
 * list, and a type 2 progress dialog is shown with its id. Errors show the server-error snackbar
 * and also reset the step.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.UiHelper;

import java.io.IOException;

class MissionCallback extends DefaultCallback {
    final MainPresenter controller;

    public MissionCallback(MainPresenter controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }


    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);

        // The step is reset before parsing, so it returns to 1 whether or not parsing succeeds.
        controller.activity.orderController.setStep(1);
        Mission mission = null;
        try {
            mission = JsonCodec.parseMission(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A parse failure adds no mission and shows the server error, as onError does.
        if (mission != null) {
            // Flags that stored data should be refreshed, since a new mission now exists.
            AppPreferences.setShouldRefresh(true);
            Application.getInstance().getMissionInProgress().add(mission);
            controller.showProgressDialogWithType(2, true, mission.getId());
        } else
            UiHelper.showViewSnackbar(controller.activity.findViewById(android.R.id.content), controller.activity.getString(R.string.server_error));
    }

    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);
        UiHelper.showViewSnackbar(controller.activity.findViewById(android.R.id.content), controller.activity.getString(R.string.server_error));
        controller.activity.orderController.setStep(1);
    }
}

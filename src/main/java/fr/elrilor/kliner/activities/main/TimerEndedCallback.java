/*
 * Handles the reply to the timer-ended request sent when the two-minute SOS countdown finishes. On
 * success, it releases the SOS lock preference and switches the fragment to its not-created result
 * view. On error, it logs the body when a response exists and removes the mission, which also
 * sends the user back.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;
import android.util.Log;

import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.prefs.AppPreferences;

class TimerEndedCallback extends DefaultCallback {
    final ProgressDialogFragment controller;

    public TimerEndedCallback(ProgressDialogFragment controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        Log.e("onPostExecute", "Timer ended!");
        AppPreferences.setLockViewToSosDialog(false);
        // Setting this before showResultState selects the not-created texts and makes the button
        // call onBackClicked.
        controller.missionCreated = false;
        controller.showResultState();
    }

    @Override
    public void onError(String error, Response response) {
        super.onError(error, response);
        if(response != null) {
            Log.e("error", response.body);
        } else {
            Log.e("error", "TimerEndedSosMissionCallback response null");
        }
        controller.removeMission();
    }
}

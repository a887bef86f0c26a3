/*
 * Handles the reply to the cancel-mission request sent after a completed three-second hold. On
 * success, it removes the mission and sends the user back through the listener. On failure, it
 * shrinks the hold bar to zero width and shows a server-error snackbar over the activity content.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;
import android.view.ViewGroup;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.util.UiHelper;

class RemoveMissionCallback extends DefaultCallback {
    final ProgressDialogFragment controller;

    public RemoveMissionCallback(ProgressDialogFragment controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        controller.removeMission();
    }

    @Override
    public void onError(String error, Response response) {
        super.onError(error, response);
        // Resetting the width means the user must hold again from empty. The countdown, stopped by
        // sendCancelRequest before this request, is not restarted here.
        ViewGroup.LayoutParams p = controller.progressButtonView.getLayoutParams();
        p.width = 0;
        controller.progressButtonView.setLayoutParams(p);
        UiHelper.showViewSnackbar(controller.getActivity().findViewById(android.R.id.content), controller.getActivity().getString(R.string.server_error));
    }
}

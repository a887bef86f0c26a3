/*
 * Handles the reply to a mission detail request: on success it clears the lock-view-to-rate
 * preference and closes the screen, and on error it shows a server error snackbar and leaves the
 * screen open.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.UiHelper;

class MissionDetailDismissCallback extends DefaultCallback
{
	final MissionDetailActivity detailActivity;

	public MissionDetailDismissCallback(MissionDetailActivity activity, Activity context)
	{
		super(context);
		detailActivity = activity;
	}

	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		AppPreferences.setLockViewToRate(false);
		detailActivity.finish();
	}

	@Override
	public void onError(String message, Response response)
	{
		super.onError(message, response);
		UiHelper.showViewSnackbar(
				detailActivity.findViewById(android.R.id.content), detailActivity.getString(R.string.server_error));

	}
}

/*
 * Closes MissionDetailActivity after a successful request, returning RESULT_OK with SHOULD_REFRESH
 * set to true for the caller. On error the screen stays open, its progress button shrinks to zero
 * width and a server error snackbar is shown.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.util.UiHelper;

class MissionDetailRefreshCallback extends DefaultCallback
{
	final MissionDetailActivity detailActivity;

	public MissionDetailRefreshCallback(MissionDetailActivity activity, Activity context)
	{
		super(context);
		detailActivity = activity;
	}

	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("SHOULD_REFRESH", true);
		detailActivity.setResult(Activity.RESULT_OK, returnIntent);
		detailActivity.finish();
	}

	@Override
	public void onError(String message, Response response)
	{
		super.onError(message, response);
		ViewGroup.LayoutParams params = detailActivity.binding.ivProgressButton.getLayoutParams();
		// A width of zero leaves the progress button in the layout with no visible area.
		params.width = 0;
		detailActivity.binding.ivProgressButton.setLayoutParams(params);
		UiHelper.showViewSnackbar(
				detailActivity.findViewById(android.R.id.content), detailActivity.getString(R.string.server_error));
	}
}

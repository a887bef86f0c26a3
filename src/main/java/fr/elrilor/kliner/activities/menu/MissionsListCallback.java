/*
 * Receives one page of missions for MissionsActivity. It appends them to the list adapter or, when
 * no adapter exists yet, stores them in Application and builds the list. Every outcome other than
 * a non-empty page lowers the activity's page counter by one. Each of success, error and no
 * connection hides the progress bar and clears the loading flag.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.util.UiHelper;

import java.io.IOException;
import java.util.ArrayList;

class MissionsListCallback extends DefaultCallback
{
	final MissionsActivity missionsActivity;

	public MissionsListCallback(MissionsActivity activity, Activity context)
	{
		super(context);
		missionsActivity = activity;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// progressBar may be null, so it is checked before each visibility change.
		if (missionsActivity.progressBar != null)
			missionsActivity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		try
		{
			ArrayList<Mission> retrievedMissions = JsonCodec.parseMissionList(response);

			if (retrievedMissions.size() > 0)
			{
				if (missionsActivity.adapter != null)
				{
					missionsActivity.adapter.addMissions(retrievedMissions);
				}
				else
				{
					//if there is no adapter yet, save the values in the application for future display
					if (missionsActivity.missionsType == 0)
						Application.getInstance().setMissionInProgress(retrievedMissions);
					else
						Application.getInstance().setMissionCompleted(retrievedMissions);
					//setup initial list
					missionsActivity.setupList();
				}
			}
			else
			{
				//if there are no more elements to be retrieved, decrement page number
				missionsActivity.page--;
				// An empty page lowers page and shows a no-more-elements snackbar.
				UiHelper.showViewSnackbar(
						activity.findViewById(android.R.id.content), missionsActivity.getString(R.string.no_more_elements));
			}
		}
		catch (IOException e)
		{
			// A parse failure returns no missions either, so page is decremented too.
			e.printStackTrace();
			missionsActivity.page--;
		}

		if (missionsActivity.progressBar != null)
			missionsActivity.progressBar.setVisibility(View.GONE);
		missionsActivity.loading = false;
	}

	@Override
	public void onError(String message, Response response)
	{
		super.onError(message, response);
		//decrement page, as the results were not successfully retrieved
		missionsActivity.page--;
		if (missionsActivity.progressBar != null)
			missionsActivity.progressBar.setVisibility(View.GONE);
		// The response body is shown when there is a response, otherwise the message.
		if (response != null)
			Toast.makeText(missionsActivity, response.body, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(missionsActivity, message, Toast.LENGTH_LONG).show();
		missionsActivity.loading = false;
	}

	@Override
	public void onNoConnection()
	{
		super.onNoConnection();
		missionsActivity.page--;
		if (missionsActivity.progressBar != null)
			missionsActivity.progressBar.setVisibility(View.GONE);
		missionsActivity.loading = false;
	}
}

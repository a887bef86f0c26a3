/*
 * Parses a mission from a successful response and binds it to MissionDetailActivity, then
 * refreshes its title and status views. A parse failure shows a no-mission snackbar, and an error
 * reply closes the screen.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.util.UiHelper;

import java.io.IOException;

@SuppressWarnings("DanglingJavadoc")
class MissionDetailLoadCallback extends DefaultCallback
{
	final MissionDetailActivity detailActivity;

	/**
	 * Basic constructor.
	 */
	public MissionDetailLoadCallback(MissionDetailActivity activity, Activity context)
	{
		super(context);
		detailActivity = activity;
	}

	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		Mission mission = null;
		try
		{
			// An IOException leaves mission null, which takes the snackbar branch.
			mission = JsonCodec.parseMission(response);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (mission != null)
		{
			// finish() does not return, so after it is called the mission is still bound and the
			// views updated.
			if (detailActivity.type == 2 &&
					!mission.getStatus().equalsIgnoreCase("assigned"))
				//close activity if the mission is not assigned, but the option for assigned missions is presented
				detailActivity.finish();
			//bind mission with view
			detailActivity.binding.setMission(mission);
			detailActivity.updateTitle();
			detailActivity.updateForStatus();
		}
		else
		{
			//show no mission message
			UiHelper.showSnackbar(detailActivity, detailActivity.getString(R.string.no_mission));
		}
	}

	@Override
	public void onError(String message, Response response)
	{
		super.onError(message, response);
		//finish activity
		detailActivity.finish();
	}
}

/*
 * Applies the result of a settings save. A successful body is parsed as a User, which replaces the
 * application's user when parsing yields one, and a saved toast is shown. An error shows a server
 * error toast.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.widget.Toast;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.User;

class SettingsSaveCallback extends DefaultCallback
{
	final SettingsActivity settingsActivity;

	/**
	 * Basic constructor.
	 */
	public SettingsSaveCallback(SettingsActivity activity, Activity context)
	{
		super(context);
		settingsActivity = activity;
	}

	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		User user = ApiRequests.createGson().fromJson(response.body, User.class);

		//if response is successful, update user in the app
		if (user != null)
			Application.getInstance().setUser(user);
		// The saved toast appears even when the body parsed to null.
		Toast.makeText(settingsActivity, settingsActivity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(String message, Response response)
	{
		super.onError(message, response);
		//show error message
		Toast.makeText(settingsActivity, settingsActivity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	}
}

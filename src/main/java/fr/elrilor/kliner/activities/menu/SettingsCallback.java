/*
 * Handles the server's answer to a password change made on the settings screen. On success it
 * stores the new password locally, clears the dialog's three fields and closes the dialog. On
 * failure it lets the base class log the error, then shows a server-error toast.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.widget.Toast;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.prefs.AppPreferences;

class SettingsCallback extends DefaultCallback {

    final SettingsActivity settingsActivity;

    public SettingsCallback(SettingsActivity settingsActivity, Activity activity){
        super(activity);
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onSuccess(Response response){
        super.onSuccess(response);

        // This must run before the fields are cleared below, or the stored password would be the
        // empty string.
        AppPreferences.setPass(settingsActivity.newPasswordField.getText().toString());

        settingsActivity.newPasswordField.setText("");
        settingsActivity.currentPasswordField.setText("");
        settingsActivity.confirmPasswordField.setText("");
        settingsActivity.changePasswordDialog.dismiss();
        Toast.makeText(settingsActivity, settingsActivity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message, Response response){
        super.onError(message, response);
        Toast.makeText(settingsActivity, settingsActivity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    }

}

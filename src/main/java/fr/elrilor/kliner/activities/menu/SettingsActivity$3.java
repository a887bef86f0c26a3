package fr.elrilor.kliner.activities.menu;

import android.view.View;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.FieldValidator;

class SettingsActivity$3
    implements android.view.View.OnClickListener
{

    SettingsActivity$3(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    /**
     * Checks the new password length, that the confirmation matches it, and that the current
     * password equals the stored one. Only if all pass is the update sent, with the stored
     * password as the old one.
     */
    public void onClick(View view)
    {
        // '&' runs every check so each field shows its own error
        if (FieldValidator.validateMinLength(activity, activity.newPasswordField, activity.newPasswordLayout, activity.getString(R.string.err_msg_password)) & FieldValidator.validatePasswordMatch(activity, activity.confirmPasswordField, activity.confirmPasswordLayout, activity.newPasswordField.getText().toString(), activity.getString(R.string.err_msg_password)) & FieldValidator.validateSameText(activity, activity.currentPasswordField, activity.currentPasswordLayout, AppPreferences.getPass(), activity.getString(R.string.err_msg_name)))
            ApiRequests.updatePassword(AppPreferences.getPass(), activity.newPasswordField.getText().toString(), activity, new SettingsCallback(activity, activity), true);
    }

    final SettingsActivity activity;
}

package fr.elrilor.kliner.activities.menu;

import android.view.View;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.model.SmallUser;
import fr.elrilor.kliner.util.FieldValidator;

class SettingsActivity$6
    implements android.view.View.OnClickListener
{

    SettingsActivity$6(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    /**
     * Checks the email and that the last name, first name and phone are not empty. On success,
     * copies the bound fields into a SmallUser and sends the update.
     */
    public void onClick(View v)
    {
        // '&' runs every check so each field shows its own error
        boolean isValid = FieldValidator.validateEmail(activity, activity.binding.etEmail, activity.binding.inputLayoutEmail, activity.getString(R.string.err_msg_email)) & FieldValidator.validateNotEmpty(activity, activity.binding.etLastName, activity.binding.inputLayoutNameLast, activity.getString(R.string.err_msg_name)) & FieldValidator.validateNotEmpty(activity, activity.binding.etFirstName, activity.binding.inputLayoutName, activity.getString(R.string.err_msg_family)) & FieldValidator.validateNotEmpty(activity, activity.binding.etPhone, activity.binding.inputLayoutPhone, activity.getString(R.string.err_address));
        if (isValid)
        {
            SmallUser user = new SmallUser();
            user.updateObject(activity.binding);
            ApiRequests.updateUser(user, activity, new SettingsSaveCallback(activity, activity), true);
        }
    }

    final SettingsActivity activity;
}

package fr.elrilor.kliner.activities.menu;

class SettingsActivity$11
    implements com.squareup.picasso.Callback
{

    /**
     * When onSuccess() runs, the avatar upload starts; onError() does nothing.
     */
    public void onSuccess()
    {
        activity.uploadAvatar();
    }

    public void onError()
    {
    }

    SettingsActivity$11(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

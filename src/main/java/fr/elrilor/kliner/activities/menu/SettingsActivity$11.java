package fr.elrilor.kliner.activities.menu;

class SettingsActivity$11
    implements com.c.a.f
{

    /**
     * When a() runs, the avatar upload starts; b() does nothing.
     */
    public void a()
    {
        activity.uploadAvatar();
    }

    public void b()
    {
    }

    SettingsActivity$11(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    final SettingsActivity activity;
}

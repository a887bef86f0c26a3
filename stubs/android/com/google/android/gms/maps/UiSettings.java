// Stand-in for Google Play services' UiSettings: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has. The stand-in map
// draws no toolbar, so the setting has nothing to change.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

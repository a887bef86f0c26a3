// Stand-in for Google Play services' LatLng: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // Kept unwrapped; the real LatLng wraps longitude into -180 to 180.
        this.longitude = longitude;
    }
}

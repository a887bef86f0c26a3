// Stand-in for Google Play services' LatLngBounds: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
